/*
 * Tests the meeting tab under Robolectric. The tab first shows its empty view; then meetings are
 * written straight into the local meeting database and a broadcast makes it reload. Each row's
 * theme, state, time, host and delete button are checked, and deleting a row must remove the
 * meeting and its members from the database.
 */
package com.synerex.phonecloudplatform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MeetingFragmentTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The Meeting tab lists the logged-in user's meetings, newest first, with their state; with none it shows
	 * its empty view. Only finished and cancelled ones offer 删除, which removes the meeting and its members.
	 */
	@Test
	public void listShowsMyMeetingsWithTheirStateAndDeletesFinishedOnes() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		main.findViewById(R.id.iv_meeting).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_null).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_list).getVisibility());

		// Each entry is id, theme, start time and state; states 0 to 3 match, in order, the four
		// labels asserted below, and the empty theme of 102 is expected to show a fallback label.
		String[][] meetings = { { "101", "预算评审", "2015-10-12 09:30", "0" }, { "102", "", "2015-10-11 15:00", "1" },
				{ "103", "周会", "2015-10-10 10:00", "2" }, { "104", "培训", "2015-10-09 14:00", "3" } };
		for (String[] m : meetings) {
			MeetingDbUtils.insertMeetings(main, m[0], "", m[1], "王建国", m[2], "1", "1", "1001", m[3]);
		}
		// A meeting with another host and a different value in the same argument slot; the list
		// still shows four rows, so it is left out for this user.
		MeetingDbUtils.insertMeetings(main, "201", "", "别人的会", "李明", "2015-10-12 11:00", "1", "1", "2001", "1");
		MeetingMember member = new MeetingMember();
		member.setNumber("15900000001");
		member.setName("15900000001");
		member.setType("2");
		// Gives meeting 103 one member so its deletion can be seen to remove members too.
		MeetingDbUtils.insertMeetingMembers(main, "103", Arrays.asList(member));
		// This broadcast makes the tab reload from the database.
		main.sendBroadcast(new Intent("com.synerex.phonecloudplatform.receivernewmeeting"));
		ShadowLooper.idleMainLooper();

		assertEquals(View.GONE, main.findViewById(R.id.rl_null).getVisibility());
		ListView list = (ListView) main.findViewById(R.id.meeting_list);
		assertEquals(4, list.getCount());
		String[] states = { "未开始", "进行中", "已完成", "已取消" };
		String[] themes = { "预算评审", "无主题", "周会", "培训" };
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			assertEquals(themes[i], text(row, R.id.tv_theme));
			assertEquals(states[i], text(row, R.id.tv_status));
			// Delete is hidden on the first two rows, not started and in progress, and shown on
			// the finished and cancelled ones.
			assertEquals(i < 2 ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_del).getVisibility());
		}
		// The stored year-month-day time is shown as month/day plus hours and minutes.
		assertEquals("10/12 09:30", text(list.getChildAt(0), R.id.tv_time));
		assertEquals("主持人：王建国", text(list.getChildAt(0), R.id.tv_host));

		// Deletes the third row, meeting 103, the one with a member.
		list.getChildAt(2).findViewById(R.id.tv_del).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, list.getCount());
		assertNull(MeetingDbUtils.getMeetingById(main, "103"));
		assertEquals(0, MeetingDbUtils.selectMeetingMembers(main, "103").size());
		// The former fourth row has moved up to index 2.
		assertEquals("培训", text(list.getChildAt(2), R.id.tv_theme));
	}
}
