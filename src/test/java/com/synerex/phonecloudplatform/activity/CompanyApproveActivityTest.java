/*
 * Tests the enterprise certification flow against the in-process server, each test reaching the
 * form by a different route: the trial notice, a failed application, or the expiry screen at
 * login. Each test fills the form and picks pictures from a simulated gallery. It then submits and
 * reads the save request the server received. pick feeds the loaded photo bytes through a content
 * URI, submit returns the latest toast, and next waits for the screen a server reply starts. The
 * same bytes serve as the picked picture and as the Base64 the request must carry.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cloudserver.AccountEndpoints;
import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompanyApproveActivityTest {
	private static final String SAVE = "/cloudClient/enterprise/saveEnterCertificationInfo.do";
	/**
	 * One row per picture in form order: the clickable area, its preview and its hint text. Index
	 * 0 is the business licence and index 4 the hand-held ID photo, as the validation toasts show.
	 */
	private static final int[][] PICTURES = { { R.id.ll_yyzz, R.id.iv_yyzz, R.id.tv_yyzz },
			{ R.id.ll_zzjgdmz, R.id.iv_zzjgdmz, R.id.tv_zzjgdmz }, { R.id.ll_card_top, R.id.iv_card_top, R.id.tv_card_top },
			{ R.id.ll_card_bto, R.id.iv_card_bto, R.id.tv_card_bto },
			{ R.id.ll_card_headicon, R.id.iv_card_headicon, R.id.tv_card_headicon } };
	private byte[] photo;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// The photo is read from the test classpath once per test.
		photo = getClass().getClassLoader().getResourceAsStream("cloudserver/avatar.jpg").readAllBytes();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void trialUserAppliesWithAFormalNumberTheFormAndGalleryPicturesThenIsUnderReview() throws Exception {
		MainActivity main = AppHost.login("13916800006", "123456");
		// The static view is kept so it can be clicked again after the status screen opens.
		TextView tv_timeout = DialFragment.tv_timeout;
		assertEquals(View.VISIBLE, tv_timeout.getVisibility());
		tv_timeout.performClick();
		SelectExperienceIdActivity numbers = next(main);
		numbers.findViewById(R.id.btn_confirm).performClick();
		// The chosen trial number comes back in the result intent, and handing that result to the
		// main screen makes it start the form.
		String enterprisePhone = shadowOf(numbers).getResultIntent().getStringExtra("enterprisePhone");
		AppHost.returnResult(main, numbers);
		CompanyApproveActivity approve = next(main);
		assertTrue(enterprisePhone.startsWith("6100800"));

		// Each failed submit toasts the first missing item, in order: enterprise name, contact
		// name, licence, and after the first four pictures the hand-held ID photo.
		assertEquals("请输入企业名称", submit(approve));
		((EditText) approve.findViewById(R.id.et_enterprise_name)).setText("上海赵氏商贸有限公司");
		assertEquals("请输入联系人姓名", submit(approve));
		((EditText) approve.findViewById(R.id.et_enterprise_contact_name)).setText("赵磊");
		// The contact mobile is prefilled with the login mobile.
		assertEquals("13916800006", ((EditText) approve.findViewById(R.id.et_enterprise_contact_mobile)).getText().toString());
		assertEquals("请上传营业执照", submit(approve));
		for (int i = 0; i < 4; i++) {
			pick(approve, i);
		}
		assertEquals("请上传手持身份证照片", submit(approve));
		// No incomplete submit reached the server.
		assertTrue(CloudServer.received(SAVE).isEmpty());
		pick(approve, 4);
		approve.findViewById(R.id.btn_approve).performClick();

		ApproveStatusActivity status = next(approve);
		assertTrue(approve.isFinishing());
		assertEquals("您提交的资料正在审核中", ((TextView) status.findViewById(R.id.tv_status_big)).getText().toString());
		Map<String, String> sent = CloudServer.received(SAVE).get(0);
		assertEquals("13916800006", sent.get("mobile_phone"));
		assertEquals(enterprisePhone, sent.get("enterprise_phone"));
		assertEquals("上海赵氏商贸有限公司", sent.get("enterprise_name"));
		assertEquals("赵磊", sent.get("enterprise_contact"));
		// The picture goes out as Base64 without line breaks, byte for byte the photo that was
		// picked.
		assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), sent.get("contact_big_img"));

		// Once submitted, the trial notice opens the status screen directly with status "2", under
		// review.
		tv_timeout.performClick();
		ApproveStatusActivity again = next(main);
		assertEquals("2", again.getIntent().getStringExtra("status"));
	}

	@Test
	public void failedApplicationIsResubmittedPreFilledAndAnApprovedOneSaysSo() throws Exception {
		MainActivity main = AppHost.login("13816800002", "123456", 1);
		DialFragment.tv_timeout.performClick();
		ApproveStatusActivity failed = next(main);
		// Status "3" marks a failed application, shown with the fail icon and a resubmit button.
		assertEquals("3", failed.getIntent().getStringExtra("status"));
		assertEquals(R.drawable.fail_icon, drawable(failed, R.id.iv_status_big));
		Button btn_confirm = failed.findViewById(R.id.btn_confirm);
		assertEquals("重新提交", btn_confirm.getText().toString());
		btn_confirm.performClick();

		CompanyApproveActivity approve = next(failed);
		assertTrue(failed.isFinishing());
		// The form is prefilled from the earlier application, and each picture label says whether
		// that picture passed.
		assertEquals("上海易联贸易有限公司", ((EditText) approve.findViewById(R.id.et_enterprise_name)).getText().toString());
		assertEquals("李明", ((EditText) approve.findViewById(R.id.et_enterprise_contact_name)).getText().toString());
		assertEquals("营业执照（未通过，请重新上传）", ((TextView) approve.findViewById(R.id.tv_lisence)).getText().toString());
		assertEquals("组织机构代码证（已通过）", ((TextView) approve.findViewById(R.id.tv_cert)).getText().toString());
		assertEquals("请上传营业执照", submit(approve));
		pick(approve, 0);
		approve.findViewById(R.id.btn_approve).performClick();
		next(approve);
		Map<String, String> sent = CloudServer.received(SAVE).get(0);
		// The enterprise number of the earlier application is kept on resubmission.
		assertEquals("61008009", sent.get("enterprise_phone"));
		assertEquals(Base64.encodeToString(photo, Base64.NO_WRAP), sent.get("enterprise_business_license_img"));
		// Pictures not picked again are sent as empty strings, so only the re-picked licence
		// carries data.
		assertEquals("", sent.get("contact_id_img_z"));

		// 后台审核通过
		AccountEndpoints.review("13816800002", "", "1", "1", "1", "1", "1");
		// After the server-side review, a new status request shows the approved icon and the
		// success text.
		DialFragment.tv_timeout.performClick();
		ApproveStatusActivity approved = next(main);
		assertEquals(R.drawable.apprpve_success, drawable(approved, R.id.iv_status));
		assertEquals("本号码为您的易总机号码，欢迎您成为正式用户!", ((TextView) approved.findViewById(R.id.tv_warning)).getText().toString());
		approved.findViewById(R.id.btn_confirm).performClick();
		assertTrue(approved.isFinishing());

		// the main screen is left before the status arrives
		synchronized (CloudServer.class) {
			DialFragment.tv_timeout.performClick();
			AppHost.destroyServices();
		}
		// Three status requests in all: one per click of the trial notice in this test.
		AppHost.idleUntil(() -> CloudServer.received("/cloudClient/enterprise/getEnterCertificationStatus.do").size() == 3);
		Thread.sleep(300);
		// The late reply gets time to arrive and its posted work runs. The test passes only if
		// handling it after teardown throws nothing.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void userWhoseTrialIsOverAppliesForTheTrialNumberFromTheExpiryScreen() throws Exception {
		// Enterprise 1's trial is set to end before login, so logging in leads to the expiry
		// screen instead of the main one.
		CloudServer.data.getJSONArray("enterprises").getJSONObject(1).put("experienced_exp_time", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_mobile)).setText("13916800006");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		ExperienceTimeoutActivity over = next(login);
		over.findViewById(R.id.btn_aaprove).performClick();
		AppHost.returnResult(login, over);

		// The form is started by the login screen once it receives the expiry screen's result.
		CompanyApproveActivity approve = AppHost.startNext(login);
		((EditText) approve.findViewById(R.id.et_enterprise_name)).setText("上海赵氏商贸有限公司");
		((EditText) approve.findViewById(R.id.et_enterprise_contact_name)).setText("赵磊");
		for (int i = 0; i < 5; i++) {
			pick(approve, i);
		}
		approve.findViewById(R.id.btn_approve).performClick();
		ApproveStatusActivity status = next(approve);
		assertEquals("2", status.getIntent().getStringExtra("status"));
		// The trial number becomes the enterprise number of the application.
		assertEquals("61005000", CloudServer.received(SAVE).get(0).get("enterprise_phone"));
		assertEquals("13916800006", CloudServer.received(SAVE).get(0).get("mobile_phone"));
	}

	// 从相册选择第index张照片
	private void pick(CompanyApproveActivity approve, int index) {
		approve.findViewById(PICTURES[index][0]).performClick();
		Intent pick = shadowOf(approve).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri uri = Uri.parse("content://media/external/images/media/" + (100 + index));
		shadowOf(approve.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
		shadowOf(approve).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(((ImageView) approve.findViewById(PICTURES[index][1])).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, approve.findViewById(PICTURES[index][2]).getVisibility());
	}

	private static String submit(CompanyApproveActivity approve) {
		approve.findViewById(R.id.btn_approve).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static int drawable(Activity activity, int id) {
		// Reads the resource id the shown drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Screens started after a server reply appear asynchronously, so next waits until one is
	 * pending before taking it.
	 */
	private static <T extends Activity> T next(Activity from) throws Exception {
		AppHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppHost.startNext(from);
	}
}
