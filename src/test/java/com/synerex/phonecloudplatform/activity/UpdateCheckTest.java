/*
 * Checks the update prompt after login: loginAndCheck polls until the start-up check has stored
 * its answer in the "hasupdate" preference, then each test compares what is shown at start, from
 * the More page and from the About screen. Before login, the server's version data is edited so
 * that the reply is newer, the same or an error.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The start-up version check and what More (检测更新) and About (检查更新) say about it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * Release notes the server data holds for the newer version; the dialog text must match them
	 * exactly, line breaks included.
	 */
	private static final String NOTES = "1.企业通讯录支持拼音及T9搜索\n2.会议成员状态实时刷新\n3.修复已知问题";

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	// logs in and lets the clock run until the start-up check has given its answer
	private static MainActivity loginAndCheck() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		AppHost.idleUntil(() -> {
			// Each poll runs the main looper 200 ms ahead so that delayed start-up work gets to
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// 3 is only the default for a missing key, so the wait ends as soon as the check has
			// stored any other value.
			return main.getSharedPreferences("mference", 0).getInt("hasupdate", 3) != 3;
		});
		return main;
	}

	// the notes of the update dialog on top, or null
	private static String updateNotes() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts as the update dialog only while it is showing and only if it has an OK
		// button; otherwise null is returned.
		return dialog.isShowing() && dialog.findViewById(R.id.btn_ok) != null
				? ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString() : null;
	}

	private static void checkInMore(MainActivity main) throws Exception {
		main.findViewById(R.id.iv_more).performClick();
		// The More page is built after the click, so its check row may not be there at once.
		AppHost.idleUntil(() -> main.findViewById(R.id.rl_check_update) != null);
		main.findViewById(R.id.rl_check_update).performClick();
	}

	private static void checkInAbout(MainActivity main) throws Exception {
		main.findViewById(R.id.rl_about).performClick();
		Activity about = AppHost.startNext(main);
		about.findViewById(R.id.btn_checkversion).performClick();
	}

	@Test
	public void aNewerVersionShowsItsNotesAtStartInMoreAndInAbout() throws Exception {
		MainActivity main = loginAndCheck();
		Map<String, String> asked = CloudServer.received("/cloudClient/version/versionPromotion.do").get(0);
		assertEquals("Android", asked.get("clientType"));
		// The app reports version number "1", which the second test uses to make the server's
		// version the same.
		assertEquals("1", asked.get("versionNumber"));
		assertEquals(NOTES, updateNotes());
		Dialog atStart = ShadowDialog.getLatestDialog();
		atStart.findViewById(R.id.btn_ok).performClick();
		assertFalse(atStart.isShowing());

		checkInMore(main);
		// Checking again from More opens a new dialog rather than reshowing the one from start-up.
		assertNotSame(atStart, ShadowDialog.getLatestDialog());
		assertEquals(NOTES, updateNotes());
		ShadowDialog.getLatestDialog().dismiss();
		checkInAbout(main);
		assertEquals(NOTES, updateNotes());
	}

	@Test
	public void theNewestVersionIsReportedAsLatest() throws Exception {
		// Gives the server's Android version the same code the app sends, so no update is offered.
		CloudServer.data.getJSONObject("version").getJSONObject("Android").put("versionCode", 1);
		MainActivity main = loginAndCheck();
		assertNull(updateNotes());

		checkInMore(main);
		assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
		// Clears the toast so the About check has to show its own message.
		ShadowToast.reset();
		checkInAbout(main);
		assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
		assertNull(updateNotes());
	}

	@Test
	public void aFailedCheckIsReported() throws Exception {
		CloudServer.data.remove("version");// the server answers with an error
		MainActivity main = loginAndCheck();
		checkInMore(main);
		assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
		assertNull(updateNotes());
	}
}
