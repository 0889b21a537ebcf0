/*
 * Checks how the main screen reacts when the network drops and comes back. network() sets the
 * active NetworkInfo, sends the connectivity broadcast and idles the main looper, so receivers
 * have run before it returns. The login in setUp is the only recorded login until the network
 * comes back; the relogin after that either succeeds with fresh session data or, when the password
 * was changed, returns to the login screen.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.service.MyCallStatusService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneDeveloper;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Losing the network and getting it back on the main screen; the connectivity broadcasts are the host's part. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReloginTest {
	private static final String LOGIN = "/cloudClient/staff/multiLogin.do";

	/**
	 * The main screen and its preferences, shared by both tests after setUp's login.
	 */
	private MainActivity main;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		main = AppHost.login("13816800001", "123456");
		prefs = main.getSharedPreferences("mference", 0);
		// the sticky connectivity broadcast every new receiver gets: the app ignores it
		network(true);
		// Still exactly one login, so the first connected broadcast triggers no relogin.
		assertEquals(1, CloudServer.received(LOGIN).size());
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	// the phone's network goes away or comes back; the system tells the receivers
	private static void network(boolean up) {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo info = up
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		// The active network has to be set before broadcasting, so receivers that query
		// ConnectivityManager see the new state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNetworkComingBackLogsInAgain() throws Exception {
		String token = prefs.getString("accessToken", "");
		network(false);
		// While offline, the dial page shows its no-network banner.
		assertEquals(View.VISIBLE, DialFragment.ll_no_net.getVisibility());
		// meanwhile the switchboard gives the user another extension
		JSONObject staff = CloudServer.data.getJSONArray("enterprises").getJSONObject(0).getJSONArray("staff").getJSONObject(0);
		staff.put("enterprise_staff_extension", "6021110000008011");

		network(true);
		assertEquals(View.GONE, DialFragment.ll_no_net.getVisibility());
		// A queued service start marks the end of the relogin.
		AppHost.idleUntil(() -> shadowOf(main.getApplication()).peekNextStartedService() != null);
		List<Map<String, String>> logins = CloudServer.received(LOGIN);
		assertEquals(2, logins.size());
		assertEquals("13816800001", logins.get(1).get("mobile"));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", logins.get(1).get("password"));
		// The relogin reuses the saved mobile, password value and enterprise id rather than asking
		// the user.
		assertEquals("10001", logins.get(1).get("enterpriseId"));
		assertNotEquals(token, prefs.getString("accessToken", ""));
		// The new token and the extension from the second login are saved.
		assertEquals("6021110000008011", prefs.getString("extension", ""));
		assertEquals(MyCallStatusService.class.getName(), shadowOf(main.getApplication()).peekNextStartedService().getComponent().getClassName());
		// Runs the queued services, so the SIP client registers, with the new extension as its
		// account.
		AppHost.createStartedServices();
		AppHost.idleUntil(() -> LinphoneDeveloper.instance().getUAState() == RegistrationState.RegistrationOk);
		assertEquals("6021110000008011", LinphoneDeveloper.instance().getAccout());
	}

	@Test
	public void aPasswordChangedMeanwhileSendsToTheLoginScreen() throws Exception {
		network(false);
		// Changing the stored password in CloudServer's data makes the automatic relogin fail.
		CloudServer.data.getJSONArray("users").getJSONObject(0).put("password", "eae38be0aef4e304b165efc7a04594ed");
		network(true);
		AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		// A failed relogin opens the login screen, shows the error toast and finishes the main
		// screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}
