/*
 * Checks that tapping a recent call's avatar fetches that colleague's large picture and shows it.
 * The test logs in, seeds two recent-call records and opens the recent-calls tab. It then taps one
 * row's avatar and waits until the rows' data carry the downloaded file name. Finally it checks
 * the request the in-process server received, the two saved copies and the untouched other row,
 * and that a touch closes the picture screen. The host is started before each test and its
 * services are destroyed after it.
 */
package com.synerex.phonecloudplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.RecentlyInfoSort;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest {
	private MainActivity main;

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	/**
	 * Tapping the avatar of a recent call shows the colleague's large avatar: downloaded, saved as big and small
	 * picture, and the recent calls with that colleague show it from then on. A tap closes it.
	 */
	@Test
	public void largeAvatarIsDownloadedAndGivenToRecentCalls() throws Exception {
		main = AppHost.login("13816800001", "123456");
		// Both records are stamped with the current time in the pattern the records are stored
		// with.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Records go in before the tab opens, so the tab's list loads both of them.
		RecentlyRecordsUtils.insertRecord("1001", "张伟", "13916800003", "803", "6021110000008003", now, null, "20", "null", "0", main);
		RecentlyRecordsUtils.insertRecord("1001", "李明", "13816800002", "802", "6021110000008002", now, null, "30", "null", "0", main);
		main.findViewById(R.id.rbt_recently).performClick();
		Calls.layout();
		ListView recents = (ListView) DialFragment.recentlyFragment.getView().findViewById(R.id.recently_list);
		// The list fills asynchronously, so the test waits until the adapter holds both inserted
		// records before it looks up rows.
		AppHost.idleUntil(() -> recents.getAdapter().getCount() == 2);

		// The colleague's row is found by the name it shows, and only its avatar is tapped.
		Calls.row(recents, "李明").findViewById(R.id.img_head_tupian).performClick();
		ImageShowActivity show = AppHost.startNext(main);
		// The download and the update of the records finish off the test thread, so the test polls
		// the tapped colleague's icon until it equals the downloaded file name.
		AppHost.idleUntil(() -> "10001_1443071095561.JPG".equals(icon(recents, "李明")));
		// Download requests may arrive without the big-picture key, so the loop keeps the last
		// request that carries it.
		Map<String, String> asked = null;
		for (Map<String, String> request : CloudServer.received("/cloudClient/staff/downloadPic.do")) {
			asked = request.containsKey("bigPicFlg") ? request : asked;
		}
		assertEquals("1002", asked.get("staffId"));
		assertEquals("true", asked.get("bigPicFlg"));
		assertEquals("0", asked.get("filePath"));
		// getDir with mode 0 (private) opens or creates each app directory, and the same file name
		// must be present in the big and the small picture folder.
		assertTrue(new File(main.getDir("iconimg_big", 0), "1443071095561.JPG").exists());
		assertTrue(new File(main.getDir("iconimg", 0), "1443071095561.JPG").exists());
		// The other colleague's row keeps its "null" icon, because only the rows of the tapped
		// colleague are updated.
		assertEquals("null", icon(recents, "张伟"));

		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (10, 10), whose down time and event time are equal, is enough to
		// close the screen.
		show.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(show.isFinishing());
	}

	/**
	 * Reads the adapter's items instead of row views, so rows outside the visible area count too.
	 * It returns the first matching row's icon, or null when no row has the name.
	 */
	private static String icon(ListView recents, String name) {
		for (int i = 0; i < recents.getAdapter().getCount(); i++) {
			RecentlyInfoSort row = (RecentlyInfoSort) recents.getAdapter().getItem(i);
			if (row.getName().equals(name)) {
				return row.getImg_icon();
			}
		}
		return null;
	}
}
