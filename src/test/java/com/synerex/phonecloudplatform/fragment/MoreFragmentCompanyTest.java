/*
 * Tests the company rows of the More tab under Robolectric. A user without a trial enterprise
 * requests a trial number through SelectExperienceIdActivity and then sees the switch-company row;
 * a user who already had one is refused by toast. A user in two enterprises switches through
 * SelectCompanyActivity, after which the stored enterprise, directory, meeting list and SIP
 * account all follow the new one. Choosing the current enterprise, or having only one left, is
 * refused.
 */
package com.synerex.phonecloudplatform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.activity.SelectCompanyActivity;
import com.synerex.phonecloudplatform.activity.SelectExperienceIdActivity;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneDeveloper;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentCompanyTest {
	private MainActivity main;

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void userWithoutTrialTakesATrialNumberThenCanSwitchCompany() throws Exception {
		main = AppHost.login("13816800001", "123456");
		openMoreTab();
		View regist = main.findViewById(R.id.rl_regist_company);
		View change = main.findViewById(R.id.rl_change_company);
		// Before registering, only the register row shows.
		assertEquals(View.VISIBLE, regist.getVisibility());
		assertEquals(View.GONE, change.getVisibility());
		regist.performClick();
		SelectExperienceIdActivity numbers = next();
		numbers.findViewById(R.id.btn_confirm).performClick();
		// The number chosen in the picker is read from its result intent before returnResult hands
		// that result to the main screen, which then registers.
		String phone = shadowOf(numbers).getResultIntent().getStringExtra("enterprisePhone");
		AppHost.returnResult(main, numbers);
		AppHost.idleUntil(() -> "企业总机号注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, change.getVisibility());
		assertEquals(View.GONE, regist.getVisibility());
		assertEquals("13816800001", CloudServer.received("/cloudClient/staff/registerEnterprise.do").get(0).get("mobile"));
		// 已分配的总机号不再提供
		JSONObject free = new JSONObject(HttpClientUtils.post(main.getString(R.string.service_path)
				+ "/cloudClient/enterprise/getExperienceEnterpriseList.do", new HashMap<String, String>()));
		// The free-number list is fetched by the test itself; searching its JSON text means the
		// chosen number must appear nowhere in it.
		assertFalse(free.getJSONArray("data").toString().contains(phone));
	}

	@Test
	public void userWhoHadATrialIsToldSo() throws Exception {
		main = AppHost.login("13816800001", "123456");
		// 同一用户在另一部手机上已领取体验总机号
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", "13816800001");
		params.put("password", "e14fcd72fc01736928c70c08a0328de5");
		params.put("enterpriseId", "20002");
		// The test sends this registration straight to the server, so the app can learn of the
		// earlier trial only from the server.
		HttpClientUtils.post(main.getString(R.string.service_path) + "/cloudClient/staff/registerEnterprise.do", params);
		openMoreTab();
		main.findViewById(R.id.rl_regist_company).performClick();
		AppHost.idleUntil(() -> "您已体验过，不可再次申请".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal comes before the picker: no screen starts and the free-number list is never
		// requested.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(0, CloudServer.received("/cloudClient/enterprise/getExperienceEnterpriseList.do").size());
	}

	@Test
	public void switchingCompanyLogsInReloadsDirectoryAndMeetingsAndReRegistersSip() throws Exception {
		// This user belongs to two enterprises; the login lands on enterprise 10001 and its SIP
		// account.
		main = AppHost.login("13816800002", "123456", 0);
		SharedPreferences prefs = main.getSharedPreferences("mference", 0);
		assertEquals("10001", prefs.getString("eid", ""));
		assertEquals("6021110000008002", LinphoneDeveloper.instance().getAccout());
		MeetingDbUtils.insertMeetings(main, "m1", "r1", "体验企业周会", "13816800002", "2015-10-08 10:00:00", "1", "1", "2001", "0");
		main.findViewById(R.id.iv_meeting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View noMeetings = main.findViewById(R.id.rl_null);
		// The meeting inserted above is not listed under this enterprise; after the switch the
		// empty view must be gone.
		assertEquals(View.VISIBLE, noMeetings.getVisibility());

		openMoreTab();
		main.findViewById(R.id.rl_change_company).performClick();
		SelectCompanyActivity select = next();
		ListView companies = select.findViewById(R.id.lv_companys);
		// The adapter's row view for position 1 is built and clicked directly to choose the second
		// company before logging in with it.
		companies.getAdapter().getView(1, null, companies).performClick();
		select.findViewById(R.id.bt_login).performClick();
		AppHost.returnResult(main, select);
		// Polls for both the new enterprise id and a one-group directory, so the switch has
		// finished before the checks below.
		AppHost.idleUntil(() -> "20001".equals(prefs.getString("eid", ""))
				&& DialFragment.companyFragment.exList.getExpandableListAdapter().getGroupCount() == 1);
		// Creates the services started during the switch so the SIP re-registration checked below
		// runs.
		AppHost.createStartedServices();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("易总机体验企业61005000", prefs.getString("ename", ""));
		assertEquals("yes", prefs.getString("hasdb", ""));
		ExpandableListAdapter directory = DialFragment.companyFragment.exList.getExpandableListAdapter();
		assertEquals(2, directory.getChildrenCount(0));
		assertEquals("6021150000008101", LinphoneDeveloper.instance().getAccout());
		assertEquals(RegistrationState.RegistrationOk, LinphoneDeveloper.instance().getUAState());
		assertEquals(View.GONE, noMeetings.getVisibility());
		assertEquals(View.VISIBLE, DialFragment.tv_timeout.getVisibility());
	}

	@Test
	public void choosingTheCurrentCompanyOrHavingOnlyOneLeftIsToldSo() throws Exception {
		main = AppHost.login("13816800002", "123456", 0);
		openMoreTab();
		main.findViewById(R.id.rl_change_company).performClick();
		SelectCompanyActivity select = next();
		// Logging in without choosing another company returns the current one, which is refused
		// with a toast.
		select.findViewById(R.id.bt_login).performClick();
		AppHost.returnResult(main, select);
		assertEquals("企业未改变", ShadowToast.getTextOfLatestToast());
		assertEquals(3, CloudServer.received("/cloudClient/staff/multiLogin.do").size());

		// 后台已将该用户移出体验企业
		CloudServer.data.getJSONArray("enterprises").getJSONObject(1).getJSONArray("staff").remove(0);
		main.findViewById(R.id.rl_change_company).performClick();
		AppHost.idleUntil(() -> "当前用户只有一个企业，请检查！".equals(ShadowToast.getTextOfLatestToast()));
		// With only one enterprise left, no screen starts and the stored enterprise stays
		// unchanged.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("10001", main.getSharedPreferences("mference", 0).getString("eid", ""));
	}

	/**
	 * Opens the More tab and drains the main looper so its rows exist before they are looked up.
	 */
	private void openMoreTab() {
		main.findViewById(R.id.iv_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the main screen has queued a start, then lets AppHost create that activity; the
	 * unchecked cast makes a wrong target type fail with ClassCastException where the result is
	 * assigned.
	 */
	private <T extends android.app.Activity> T next() throws Exception {
		AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return AppHost.startNext(main);
	}
}
