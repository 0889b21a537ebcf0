/*
 * Covers three ways of leaving the main screen: logging out from the more tab, pressing back
 * twice, and the default uncaught-exception handler scheduling a restart. The exitRequested helper
 * installs a SecurityManager that refuses System.exit, records whether exit was asked for, and
 * restores the previous manager afterwards. It lets the app call System.exit without ending the
 * test run. Every test starts AppHost and destroys its services afterwards.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.ReLoadApp;
import com.synerex.phonecloudplatform.WelcomeActivity;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.service.MobileAcountStatusService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void logOutFromTheMoreTab() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		String token = main.getSharedPreferences("mference", 0).getString("accessToken", "");
		main.findViewById(R.id.rbt_local).performClick();
		// The local tab's view is created asynchronously; the more button is only tapped once it
		// exists.
		AppHost.idleUntil(() -> DialFragment.localFragment.rl_local != null);
		main.findViewById(R.id.iv_more).performClick();
		AppHost.idleUntil(() -> main.findViewById(R.id.tv_log_out) != null);
		main.findViewById(R.id.tv_log_out).performClick();
		// Confirms logout in the dialog the log-out entry opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_login_out_ok).performClick();
		AppHost.idleUntil(main::isFinishing);

		// The exit request sends the token that was saved before logging out.
		assertEquals(token, CloudServer.received("/cloudClient/staff/exit.do").get(0).get("token"));
		SharedPreferences prefs = main.getSharedPreferences("mference", Context.MODE_PRIVATE);
		// Logout leaves exactly one preference: the save-password flag, still true.
		assertEquals(1, prefs.getAll().size());
		assertTrue(prefs.getBoolean("issavepass", false));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Set<String> stopped = new HashSet<String>();
		Application app = RuntimeEnvironment.getApplication();
		// Drains the stopped-service queue so the status service's stop can be looked up by class
		// name.
		for (android.content.Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.contains(MobileAcountStatusService.class.getName()));

		// the next login starts on the directory page, whatever page was open at logout
		AppHost.destroyServices();
		// Services are destroyed before logging in again, as between tests, so the second login
		// starts from a clean host.
		AppHost.login("13816800001", "123456");
		// Typing in the dial search shows the company fragment's search layout, which proves the
		// directory page is the one open.
		DialFragment.et_search.setText("80");
		assertEquals(View.VISIBLE, DialFragment.companyFragment.ll_search.getVisibility());
	}

	@Test
	public void backTwiceExits() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second back press reaches System.exit, which exitRequested refuses and reports.
		assertTrue(exitRequested(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, null)));
		assertTrue(main.isFinishing());
	}

	@Test
	public void crashRestartsAtTheWelcomeScreen() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The app installs ReLoadApp as the default handler for uncaught exceptions.
		assertTrue(handler instanceof ReLoadApp);
		assertTrue(exitRequested(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("test"))));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The handler both asks to exit and schedules an alarm whose pending intent opens
		// WelcomeActivity.
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	/** Runs the action with System.exit refused; true when it asked the JVM to exit. */
	@SuppressWarnings("removal")
	private static boolean exitRequested(Runnable action) {
		// Saves the current manager so the finally block can put it back, whether or not the
		// action threw.
		SecurityManager previous = System.getSecurityManager();
		// A one-element array, because the anonymous class can only capture effectively final
		// locals.
		final boolean[] exited = { false };
		System.setSecurityManager(new SecurityManager() {
			// An empty check allows every other operation, including setting the security manager
			// back in finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				// Throwing stops the exit, so the JVM running the tests stays alive.
				throw new SecurityException("exit refused in test");
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			// the app's System.exit
		} finally {
			System.setSecurityManager(previous);
		}
		return exited[0];
	}
}
