/*
 * Walks the phone-registration screens under Robolectric by clicking buttons and typing into
 * fields, while AppHost and the CloudServer test endpoints answer the app's requests. AppHost is
 * started in setUp and its services are destroyed in tearDown, around every test. Screens are
 * chained with next, which waits until the current activity has asked to start another and then
 * builds it, so the order of clicks and next calls must follow the app's own screen order.
 * Verification codes are read from AccountEndpoints rather than typed from a real message.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import cloudserver.AccountEndpoints;
import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import org.junit.After;
import org.linphone.LinphoneDeveloper;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterByPhoneActivityTest {

	@Before
	public void setUp() {
		// Runs before each test; every AppHost, AccountEndpoints and CloudServer call in the tests
		// assumes this has run.
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void newNumberConfirmsItsCodeSetsAPasswordAndLogsInWithATrialNumber() throws Exception {
		// Starting at the login screen lets the end of the test check that login is finished once
		// the main screen is open.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.bt_register).performClick();
		// The click only requests the registration activity; startNext builds the activity that
		// was requested.
		RegisterByPhoneActivity phone = AppHost.startNext(login);
		((EditText) phone.findViewById(R.id.et_phone)).setText("13916800010");
		phone.findViewById(R.id.btn_next).performClick();
		RegisterByPhoneComfirmCodeActivity confirm = next(phone);

		TextView getCode = confirm.findViewById(R.id.tv_get_code);
		getCode.performClick();
		// Waits for both the countdown label and a code issued by the server, since either can
		// come first; checking only one could race the other.
		AppHost.idleUntil(() -> "59秒重新获取".equals(getCode.getText().toString()) && AccountEndpoints.identifyingCode("13916800010") != null);
		// The countdown keeps the get-code button disabled, so a second code cannot be asked for
		// meanwhile.
		assertFalse(getCode.isEnabled());
		String code = AccountEndpoints.identifyingCode("13916800010");
		EditText et_code = confirm.findViewById(R.id.et_code);
		// Makes a wrong code by changing only the sixth character, adding one with 9 wrapping to
		// 0: "123459" becomes "123450" and "123456" becomes "123457". The code must have at least
		// six characters.
		et_code.setText(code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : (char) (code.charAt(5) + 1)));
		confirm.findViewById(R.id.btn_next).performClick();
		// The wrong code has to produce the error toast before the real code is typed into the
		// same field.
		AppHost.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		et_code.setText(code);
		confirm.findViewById(R.id.btn_next).performClick();

		RegisterByPhoneSetPasswordActivity password = next(confirm);
		((EditText) password.findViewById(R.id.et_new)).setText("654321");
		((EditText) password.findViewById(R.id.et_confirm)).setText("654321");
		password.findViewById(R.id.btn_confirm).performClick();
		RegisterSelectActivity select = next(password);
		select.findViewById(R.id.btn_register_experience).performClick();
		// The choice screen returns its result to the password screen that started it, so the next
		// screen is taken from password, not from select.
		AppHost.returnResult(password, select);
		// The number list is started from the password screen after the choice screen has
		// returned.
		SelectExperienceIdActivity numbers = next(password);
		numbers.findViewById(R.id.btn_confirm).performClick();
		String enterpriseId = shadowOf(numbers).getResultIntent().getStringExtra("enterpriseId");
		String enterprisePhone = shadowOf(numbers).getResultIntent().getStringExtra("enterprisePhone");
		// The shown number is the returned phone split after its fourth digit, e.g. "61008001234"
		// is shown as "6100-8001234".
		assertEquals(enterprisePhone.substring(0, 4) + "-" + enterprisePhone.substring(4), ((TextView) numbers.findViewById(R.id.tv_id)).getText().toString());
		AppHost.returnResult(password, numbers);

		MainActivity main = next(password);
		// The main screen is ready only once the company list has an adapter; companyFragment is
		// reached statically through DialFragment, so the wait does not go through main.
		AppHost.idleUntil(() -> DialFragment.companyFragment.exList.getExpandableListAdapter() != null);
		// Login details are saved in the "mference" preferences; the trial enterprise name is a
		// fixed prefix joined to the chosen number, and staff type "1" is expected for a trial
		// account.
		SharedPreferences prefs = main.getSharedPreferences("mference", 0);
		assertEquals("13916800010", prefs.getString("name", ""));
		assertEquals(enterpriseId, prefs.getString("eid", ""));
		assertEquals("易总机体验企业" + enterprisePhone, prefs.getString("ename", ""));
		assertEquals("1", prefs.getString("enterprise_staff_type", ""));
		// The expiry time the main screen receives in its "timeout" extra must equal the one saved
		// as "experiencedtime".
		assertEquals(prefs.getString("experiencedtime", ""), main.getIntent().getStringExtra("timeout"));
		assertTrue(login.isFinishing());
		// Waits for SIP registration to succeed; the registered account must be the extension
		// stored at login.
		AppHost.idleUntil(() -> LinphoneDeveloper.instance().getUAState() == RegistrationState.RegistrationOk);
		assertEquals(prefs.getString("extension", ""), LinphoneDeveloper.instance().getAccout());
	}

	@Test
	public void usersWrongNumbersExpiredCodesAndShortOrDifferentPasswordsAreRefused() throws Exception {
		RegisterByPhoneActivity phone = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		EditText et_phone = phone.findViewById(R.id.et_phone);
		// A 10-digit number and an 11-digit number starting with "12" are both refused locally;
		// the empty server log below shows no lookup was sent for either.
		for (String wrong : new String[] { "1391680001", "12916800010" }) {
			et_phone.setText(wrong);
			phone.findViewById(R.id.btn_next).performClick();
			assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(CloudServer.received("/cloudClient/staff/queryStaffInfoList.do").isEmpty());
		et_phone.setText("13816800001");
		phone.findViewById(R.id.btn_next).performClick();
		// A number that already has an account passes the local check but is refused after the
		// server lookup.
		AppHost.idleUntil(() -> "您已是易总机用户".equals(ShadowToast.getTextOfLatestToast()));

		// Builds the code screen directly with the extras the phone screen would pass; type "1" is
		// what a new number gets, and the staff test below expects "0" instead.
		RegisterByPhoneComfirmCodeActivity confirm = Robolectric.buildActivity(RegisterByPhoneComfirmCodeActivity.class,
				new Intent().putExtra("mobile", "13916800011").putExtra("type", "1")).setup().get();
		confirm.findViewById(R.id.tv_get_code).performClick();
		AppHost.idleUntil(() -> AccountEndpoints.identifyingCode("13916800011") != null);
		// Moves the server's code clock six minutes ahead, so the code that was just issued is
		// reported as expired.
		AccountEndpoints.passMinutes(6);
		((EditText) confirm.findViewById(R.id.et_code)).setText(AccountEndpoints.identifyingCode("13916800011"));
		confirm.findViewById(R.id.btn_next).performClick();
		AppHost.idleUntil(() -> "验证码已失效".equals(ShadowToast.getTextOfLatestToast()));
		// An expired code must not open any further screen.
		assertEquals(null, shadowOf(confirm).getNextStartedActivity());

		RegisterByPhoneSetPasswordActivity password = Robolectric.buildActivity(RegisterByPhoneSetPasswordActivity.class,
				new Intent().putExtra("mobile", "13916800011").putExtra("type", "1")).setup().get();
		EditText et_new = password.findViewById(R.id.et_new);
		EditText et_confirm = password.findViewById(R.id.et_confirm);
		et_new.setText("12345");
		et_confirm.setText("12345");
		password.findViewById(R.id.btn_confirm).performClick();
		// Five characters are refused before the two fields are compared.
		assertEquals("新密码不能少于6位", ShadowToast.getTextOfLatestToast());
		et_new.setText("123456");
		et_confirm.setText("123465");
		password.findViewById(R.id.btn_confirm).performClick();
		// Passwords that differ are refused even when both are long enough.
		assertEquals("两次输入密码不同", ShadowToast.getTextOfLatestToast());
		// Neither refusal may reach the server's set-password endpoint.
		assertTrue(CloudServer.received("/cloudClient/staff/setStaffPwd.do").isEmpty());
	}

	@Test
	public void formalChoiceOpensTheCertificationFormWithAFormalNumber() throws Exception {
		RegisterByPhoneSetPasswordActivity password = confirmedNewNumber("13916800012");
		((EditText) password.findViewById(R.id.et_new)).setText("654321");
		((EditText) password.findViewById(R.id.et_confirm)).setText("654321");
		password.findViewById(R.id.btn_confirm).performClick();
		RegisterSelectActivity select = next(password);
		// The formal choice goes through the same number list as the trial one, but asks the
		// server for formal numbers.
		select.findViewById(R.id.btn_register_official).performClick();
		AppHost.returnResult(password, select);
		SelectExperienceIdActivity numbers = next(password);
		// The first list request must carry formalEnterpriseFlg "1", marking a formal rather than
		// a trial list.
		assertEquals("1", CloudServer.received("/cloudClient/enterprise/getExperienceEnterpriseList.do").get(0).get("formalEnterpriseFlg"));
		numbers.findViewById(R.id.btn_confirm).performClick();
		String enterprisePhone = shadowOf(numbers).getResultIntent().getStringExtra("enterprisePhone");
		AppHost.returnResult(password, numbers);

		// After a formal number is chosen the certification form opens instead of the main screen,
		// and the password screen closes.
		CompanyApproveActivity approve = AppHost.startNext(password);
		assertTrue(enterprisePhone.startsWith("6100800"));
		assertEquals(enterprisePhone, approve.getIntent().getStringExtra("enterprise_phone"));
		assertEquals("13916800012", ((EditText) approve.findViewById(R.id.et_enterprise_contact_mobile)).getText().toString());
		assertTrue(password.isFinishing());
		// No enterprise is registered yet; the form has not been filled in.
		assertTrue(CloudServer.received("/cloudClient/staff/registerEnterprise.do").isEmpty());
	}

	@Test
	public void staffOfAnEnterpriseSetsAPasswordAndLogsIntoTheirCompany() throws Exception {
		RegisterByPhoneActivity phone = Robolectric.buildActivity(RegisterByPhoneActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.et_phone)).setText("13916800003");
		phone.findViewById(R.id.btn_next).performClick();
		RegisterByPhoneComfirmCodeActivity confirm = next(phone);
		// This number belongs to existing staff, so the phone screen passes type "0" to the code
		// screen.
		assertEquals("0", confirm.getIntent().getStringExtra("type"));
		confirm.findViewById(R.id.tv_get_code).performClick();
		AppHost.idleUntil(() -> AccountEndpoints.identifyingCode("13916800003") != null);
		((EditText) confirm.findViewById(R.id.et_code)).setText(AccountEndpoints.identifyingCode("13916800003"));
		confirm.findViewById(R.id.btn_next).performClick();
		RegisterByPhoneSetPasswordActivity password = next(confirm);
		((EditText) password.findViewById(R.id.et_new)).setText("654321");
		((EditText) password.findViewById(R.id.et_confirm)).setText("654321");
		password.findViewById(R.id.btn_confirm).performClick();

		// With type "0" the password screen goes straight to the main screen, with no trial or
		// formal choice.
		MainActivity main = next(password);
		AppHost.idleUntil(() -> DialFragment.companyFragment.exList.getExpandableListAdapter() != null);
		assertEquals("提示：您在上海信睿通信科技有限公司企业账户创建成功，祝您使用愉快!", ShadowToast.getTextOfLatestToast());
		// The staff member is logged into their existing enterprise, "10001", as staff type "0".
		assertEquals("10001", main.getSharedPreferences("mference", 0).getString("eid", ""));
		assertEquals("0", main.getSharedPreferences("mference", 0).getString("enterprise_staff_type", ""));
	}

	// 验证码通过后的设置密码界面
	private RegisterByPhoneSetPasswordActivity confirmedNewNumber(String mobile) throws Exception {
		// Type "1" makes the following password screen behave as for a new number.
		RegisterByPhoneComfirmCodeActivity confirm = Robolectric.buildActivity(RegisterByPhoneComfirmCodeActivity.class,
				new Intent().putExtra("mobile", mobile).putExtra("type", "1")).setup().get();
		confirm.findViewById(R.id.tv_get_code).performClick();
		AppHost.idleUntil(() -> AccountEndpoints.identifyingCode(mobile) != null);
		((EditText) confirm.findViewById(R.id.et_code)).setText(AccountEndpoints.identifyingCode(mobile));
		confirm.findViewById(R.id.btn_next).performClick();
		return next(confirm);
	}

	private static <T extends android.app.Activity> T next(android.app.Activity from) throws Exception {
		// peekNextStartedActivity leaves the request queued, so AppHost.startNext can still take
		// it and build the activity; the activity type is inferred from the caller's variable.
		AppHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppHost.startNext(from);
	}
}
