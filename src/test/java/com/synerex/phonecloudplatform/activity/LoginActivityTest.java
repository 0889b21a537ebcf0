/*
 * Drives the login screen through CloudServer for three cases: a plain login reaching the dial
 * tab, input checks and a refused password, and a user in two companies who picks one. Every test
 * starts AppHost first and destroys its services afterwards, so each one begins from a fresh host.
 * The second login of the two-company case is matched against CloudServer's recorded requests by
 * their order.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.service.ExperienceTimeoutService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Path of the login request, used to count and read what CloudServer received.
	 */
	private static final String LOGIN = "/cloudClient/staff/multiLogin.do";

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void loginOpensTheDialTabWithTheDirectory() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		assertEquals(3, DialFragment.companyFragment.exList.getExpandableListAdapter().getGroupCount());
		assertEquals("上海信睿通信科技有限公司", main.getSharedPreferences("mference", 0).getString("ename", ""));
		String token = main.getSharedPreferences("mference", 0).getString("accessToken", "");
		// Every captured log message must not contain the saved access token. An empty token also
		// fails here, provided at least one log line exists.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, token.length() == 0 || item.msg.contains(token));
		}
	}

	@Test
	public void emptyFieldsAndWrongPasswordStayOnTheLoginScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText mobile = login.findViewById(R.id.et_mobile);
		EditText password = login.findViewById(R.id.password);
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		mobile.setText("13816800001");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Both empty-field checks happen before any request, so CloudServer has recorded no login
		// yet.
		assertEquals(0, CloudServer.received(LOGIN).size());

		password.setText("654321");
		login.findViewById(R.id.bt_login).performClick();
		// The refusal comes back asynchronously as a toast; no next activity may have been queued
		// by then.
		AppHost.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void userOfTwoCompaniesChoosesOneFirst() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_mobile)).setText("13816800002");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		// With two companies, login does not go to the main screen but first starts the company
		// choice screen.
		AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent request = shadowOf(login).peekNextStartedActivity();
		SelectCompanyActivity select = AppHost.startNext(login);
		ListView companies = select.findViewById(R.id.lv_companys);
		assertEquals(2, companies.getAdapter().getCount());
		companies.getAdapter().getView(1, null, companies).performClick();
		select.findViewById(R.id.bt_login).performClick();
		// The choice screen's result code and intent are handed back to the login activity as the
		// answer to the request it started.
		shadowOf(login).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

		AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The timeout extra is a number string, checked within a range rather than as an exact
		// value.
		int timeout = Integer.parseInt(main.getStringExtra("timeout"));
		assertTrue(timeout > 1700 && timeout <= 1800);
		// The second recorded login carries the id of the company picked at row 1.
		assertEquals("20001", CloudServer.received(LOGIN).get(1).get("enterpriseId"));
		List<String> started = new ArrayList<String>();
		// Drains the queue of started services into a list of class names.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.contains(ExperienceTimeoutService.class.getName()));
	}
}
