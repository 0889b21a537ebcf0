package com.synerex.phonecloudplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cloudserver.AccountEndpoints;
import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeTrialActivityTest {
	/**
	 * Shared with fill and register.
	 */
	private FreeTrialActivity trial;

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void signUpGivesA30MinuteTrialAndTheNewAccountLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_experience).performClick();
		trial = AppHost.startNext(login);
		fill("13916800020", "abc123", "abc123");
		TextView getCode = trial.findViewById(R.id.fr_get_code);
		getCode.performClick();
		// Waits for both the countdown label after its first tick and the server having issued the
		// code.
		AppHost.idleUntil(() -> "59秒重新获取".equals(getCode.getText().toString()) && AccountEndpoints.identifyingCode("13916800020") != null);
		assertFalse(getCode.isEnabled());
		((EditText) trial.findViewById(R.id.fr_sms_code)).setText(AccountEndpoints.identifyingCode("13916800020"));

		assertEquals("您好，注册成功！您本次【易总机】体验时间为30分钟", register());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_uitls_ok).performClick();
		// The dialog's OK returns to the login screen and finishes the trial screen.
		assertTrue(AppHost.startNext(trial) instanceof LoginActivity);
		assertTrue(trial.isFinishing());

		MainActivity main = AppHost.login("13916800020", "abc123");
		SharedPreferences prefs = main.getSharedPreferences("mference", 0);
		assertEquals("1", prefs.getString("enterprise_staff_type", ""));
		assertEquals("易总机体验企业61005001", prefs.getString("ename", ""));
		// timeout is in seconds, just under 30 minutes (1800) once login time has passed.
		assertTrue(Integer.parseInt(main.getIntent().getStringExtra("timeout")) > 1790);
	}

	@Test
	public void existingUsersWrongCodesAndBadPasswordsGetTheirMessage() throws Exception {
		trial = Robolectric.buildActivity(FreeTrialActivity.class).setup().get();
		fill("13816800001", "abc123", "abc123");
		((EditText) trial.findViewById(R.id.fr_sms_code)).setText("123456");
		assertEquals("注册失败,用户已存在！", register());

		fill("13916800021", "abc123", "abc123");
		trial.findViewById(R.id.fr_get_code).performClick();
		AppHost.idleUntil(() -> AccountEndpoints.identifyingCode("13916800021") != null);
		String code = AccountEndpoints.identifyingCode("13916800021");
		((EditText) trial.findViewById(R.id.fr_sms_code)).setText(code.equals("000000") ? "000001" : "000000");
		assertEquals("验证码错误！", register());

		fill("13916800021", "abc12", "abc12");
		((EditText) trial.findViewById(R.id.fr_sms_code)).setText(code);
		assertEquals("请输入6到16位的密码", register());
		fill("13916800021", "abc123", "abc124");
		assertEquals("密码输入不一致", register());
		// Only the existing-user and wrong-code attempts reached the server; the password checks
		// fail on the screen itself.
		assertEquals(2, CloudServer.received("/cloudClient/staff/register.do").size());

		// the screen is left while the registration is sent: its reply opens no dialog
		fill("13916800021", "abc123", "abc123");
		Dialog last = ShadowDialog.getLatestDialog();
		trial.findViewById(R.id.fr_bt_register).performClick();
		trial.onBackPressed();
		// The reply arrives on a worker thread. Polling in real time without idling leaves message
		// 0 queued on the handler.
		for (int i = 0; i < 2000 && !trial.handler.hasMessages(0); i++) Thread.sleep(10);
		assertTrue(trial.handler.hasMessages(0)); // 注册成功
		shadowOf(Looper.getMainLooper()).idle();
		// Handling the reply after the back press opens no new dialog.
		assertEquals(last, ShadowDialog.getLatestDialog());
	}

	private void fill(String mobile, String password, String confirm) {
		((EditText) trial.findViewById(R.id.fr_mobile_number)).setText(mobile);
		((EditText) trial.findViewById(R.id.fr_create_password)).setText(password);
		((EditText) trial.findViewById(R.id.fr_confirm_password)).setText(confirm);
	}

	// 点击注册，返回弹出的提示
	private String register() throws Exception {
		// Compared by identity to tell when a new dialog has appeared.
		Dialog before = ShadowDialog.getLatestDialog();
		trial.findViewById(R.id.fr_bt_register).performClick();
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}
}
