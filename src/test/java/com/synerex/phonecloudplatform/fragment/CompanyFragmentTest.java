/*
 * Drives the company directory tab under Robolectric against the in-process CloudServer. Login
 * triggers the first staff-list request, whose departments and avatar downloads are checked. A
 * staff record added to the server data must then appear after a pull-down drag. A colleague's
 * call icon starts a call carrying directory data, and a pushed call result must yield a
 * recent-call row showing the cached avatar. A last main screen is built and destroyed while its
 * directory load is still pending.
 */
package com.synerex.phonecloudplatform.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cloudserver.CallEndpoints;
import cloudserver.CloudServer;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.Calls;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.pullrefresh.MyExpandableListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CompanyFragmentTest {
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
	 * The first load lists the company's staff by department with their avatars; pulling the list down loads it
	 * again; a colleague's call icon calls the colleague, one's own row has none; the recent call shows the
	 * colleague's avatar.
	 */
	@Test
	public void directoryLoadsRefreshesAndCalls() throws Exception {
		main = AppHost.login("13816800001", "123456");
		MyExpandableListView list = DialFragment.companyFragment.exList;
		// The first directory request must carry the logged-in user's enterprise id; get(0) is the
		// earliest recorded request on that path.
		assertEquals("10001", CloudServer.received("/cloudClient/staff/multiQueryStaffList.do").get(0).get("enterpriseId"));
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals("总经办", adapter.getGroup(0));
		assertEquals("技术部", adapter.getGroup(1));
		assertEquals("市场部", adapter.getGroup(2));
		assertEquals(2, adapter.getChildrenCount(1));
		File icons = main.getDir("iconimg", 0);
		// Avatars download asynchronously into the private iconimg directory, so the test polls
		// for both files instead of asserting at once.
		AppHost.idleUntil(() -> new File(icons, "1443071095561.JPG").exists() && new File(icons, "1443071098812.JPG").exists());

		// Copying through toString gives an independent record; with a new id, name and mobile it
		// becomes a new member that the refresh must add to group 1, raising its count from 2 to
		// 3.
		JSONObject staff = new JSONObject(CloudServer.data.getJSONArray("enterprises").getJSONObject(0).getJSONArray("staff")
				.getJSONObject(2).toString());
		staff.put("enterprise_staff_id", "1006").put("enterprise_staff_name", "周强").put("enterprise_staff_mobile", "13916800010");
		CloudServer.data.getJSONArray("enterprises").getJSONObject(0).getJSONArray("staff").put(staff);
		Calls.layout();
		long t = SystemClock.uptimeMillis();
		// A drag from y=10 down to y=400 over 200 ms is the pull-down gesture expected to start a
		// reload.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		AppHost.idleUntil(() -> adapter.getChildrenCount(1) == 3);
		// Exactly two staff-list requests, the login load and one from the gesture, so the drag
		// reloaded once and only once.
		assertEquals(2, CloudServer.received("/cloudClient/staff/multiQueryStaffList.do").size());

		assertEquals(View.GONE, Calls.row(list, "王建国").findViewById(R.id.iv_right).getVisibility());
		Calls.row(list, "李明").findViewById(R.id.iv_right).performClick();
		String callId = Calls.awaitCallId("13816800002");
		assertEquals("13816800001", Calls.doubleCalls().get(0).get("callingParty"));
		// The bean of the started call must carry the colleague's name, short extension and avatar
		// file name as the directory gave them.
		CallBean bean = Calls.startedCall(main);
		assertEquals("李明", bean.getName());
		assertEquals("802", bean.getSnumber());
		assertEquals("1443071095561.JPG", bean.getPicon());

		// the call's result makes a recent call that shows his avatar
		Calls.push(CallEndpoints.resultPush(callId, "CalledNoAnswer", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
		main.findViewById(R.id.rbt_recently).performClick();
		Calls.layout();
		ListView recents = (ListView) DialFragment.recentlyFragment.getView().findViewById(R.id.recently_list);
		// Universal Image Loader's memory-cache keys are the URI, an underscore and the target
		// size, so the cached entry is matched by this prefix.
		String avatar = "file://" + new File(icons, "1443071095561.JPG").getPath() + "_";
		AppHost.idleUntil(() -> recents.getAdapter().getCount() == 1);
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		AppHost.idleUntil(() -> {
			Drawable shown = ((ImageView) Calls.row(recents, "李明").findViewById(R.id.img_head_tupian)).getDrawable();
			// Reference equality: the row must show the very bitmap cached under the avatar's key,
			// not just any bitmap.
			return shown instanceof BitmapDrawable && cache.keys().stream()
					.anyMatch(k -> k.startsWith(avatar) && cache.get(k) == ((BitmapDrawable) shown).getBitmap());
		});

		// a main screen left before its first directory load arrives
		main.getSharedPreferences("mference", 0).edit().putString("hasdb", "no").commit();
		AppHost.destroyServices();
		// Setup through destroy runs while holding the CloudServer class monitor, so any server
		// code synchronized on that class waits until the screen is gone.
		synchronized (CloudServer.class) {
			Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().pause().stop().destroy();
		}
		// hasdb set to no makes the freshly built main screen request the directory again, which
		// is the third request on that path.
		AppHost.idleUntil(() -> CloudServer.received("/cloudClient/staff/multiQueryStaffList.do").size() == 3);
		// The sleep and main-looper idle give the late reply time to reach the destroyed screen
		// before the test ends.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}
}
