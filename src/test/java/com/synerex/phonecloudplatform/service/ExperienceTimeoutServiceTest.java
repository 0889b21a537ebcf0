/*
 * Tests the trial countdown. The server data is edited so the trial enterprise has 120 seconds
 * left, and the trial user logs in. The main looper is then advanced second by second, and each
 * time the dial tab's text is compared with Utils.secToTime. At zero, the expiry dialog must
 * survive Back, and its OK must log out to LoginActivity with the stored name and token removed.
 */
package com.synerex.phonecloudplatform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.utils.Utils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExperienceTimeoutServiceTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	/** At zero the dialog stays through Back: only its OK, which logs out, closes it. */
	@Test
	public void trialTimeCountsDownOnTheDialTabAndAtZeroTheUserIsBackAtLoginWithDataCleared() throws Exception {
		// 体验企业还剩两分钟时登录
		CloudServer.data.getJSONArray("enterprises").getJSONObject(1).put("experienced_exp_time", "120");
		MainActivity main = AppHost.login("13916800006", "123456");
		SharedPreferences prefs = main.getSharedPreferences("mference", 0);
		// Time passes between editing the data and login, so the stored seconds are only checked
		// against a lower bound.
		int left = Integer.parseInt(prefs.getString("experiencedtime", ""));
		assertTrue(left > 100);
		TextView tv_timeout = DialFragment.tv_timeout;
		assertEquals(text(left), tv_timeout.getText().toString());

		idleFor(1);
		assertEquals(text(left - 1), tv_timeout.getText().toString());
		// One second plus left - 2 seconds makes left - 1 elapsed, so 1 second remains, shown as
		// 00:01.
		idleFor(left - 2);
		assertEquals("剩余体验时间还剩00:01，请进入申请转正。", tv_timeout.getText().toString());
		assertNotEquals("体验时间已到！", dialogText());

		idleFor(1);
		assertEquals("体验时间已到！", dialogText());
		Dialog expired = ShadowDialog.getLatestDialog();
		// Back does not close the expiry dialog.
		expired.onBackPressed();
		assertTrue(expired.isShowing());
		expired.findViewById(R.id.bt_uitls_ok).performClick();
		// OK starts LoginActivity, finishes the main activity and removes the stored login values.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(prefs.getString("name", null));
		assertNull(prefs.getString("accessToken", null));
	}

	private static String text(int seconds) {
		return "剩余体验时间还剩" + Utils.secToTime(seconds) + "，请进入申请转正。";
	}

	/**
	 * Advances the looper clock by the given seconds, then runs whatever became due.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when no dialog has been shown or the latest one has no tv_content.
	 */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_content);
		return content == null ? null : content.getText().toString();
	}
}
