/*
 * Follows one reserved meeting from the meeting list into its details screen. It is cancelled
 * there, and the cancelled meeting is then launched again. Each step is checked against
 * CloudServer's recorded requests and the meetings stored by MeetingDbUtils. AppHost is started
 * before the test and its services are destroyed after it.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.MeetingHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingReservationSuccessActivityTest {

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

	// taps the list row of the meeting: its details open
	private static MeetingReservationSuccessActivity details(MainActivity main, String theme) throws Exception {
		// Finds the row by the meeting theme, clicks it by its index among the list's child views,
		// and returns the activity that click asked to start.
		ListView list = (ListView) main.findViewById(R.id.meeting_list);
		View row = MeetingHost.row(list, theme);
		list.performItemClick(row, list.indexOfChild(row), 0);
		return AppHost.startNext(main);
	}

	/**
	 * A reserved meeting that has not started offers only 取消会议: it is cancelled on the server and listed as
	 * 已取消. The cancelled own meeting then offers 重新发起, which starts it now with the same members.
	 */
	@Test
	public void reservedMeetingIsCancelledAndThenLaunchedAgain() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		NewMeetingActivity newMeeting = MeetingHost.newMeeting(main);
		MeetingHost.chooseNumbers(newMeeting, "15900000001");
		((RadioButton) newMeeting.findViewById(R.id.rbt_reservation_meeting)).setChecked(true);
		((EditText) MeetingHost.page(newMeeting, 1).findViewById(R.id.et_theme)).setText("培训");
		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		AppHost.idleUntil(newMeeting::isFinishing);
		MeetingHost.backTo(main);
		// The stored meeting's id, compared later with the id the cancel request sends.
		String reserved = MeetingDbUtils.getMeetings(main, "1001").get(0).getMeetingId();

		MeetingReservationSuccessActivity details = details(main, "培训");
		assertEquals(View.GONE, details.findViewById(R.id.btn_ok).getVisibility());
		// The member count is self plus the one chosen number.
		assertEquals("(2)", text(details.getWindow().getDecorView(), R.id.tv_count));
		details.findViewById(R.id.btn_cancle).performClick();
		AppHost.idleUntil(details::isFinishing);
		assertEquals("预约会议取消成功", ShadowToast.getTextOfLatestToast());
		// Request 0 to reservationmeeting.do created the reservation; request 1 is the cancel,
		// operateType 2.
		Map<String, String> cancel = CloudServer.received("/cloudClient/conference/reservationmeeting.do").get(1);
		assertEquals("2", cancel.get("operateType"));
		assertEquals(reserved, cancel.get("meetingId"));
		// Lets the list refresh before its row is read.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.findViewById(R.id.meeting_list);
		assertEquals("已取消", text(MeetingHost.row(list, "培训"), R.id.tv_status));

		details = details(main, "培训");
		Button again = (Button) details.findViewById(R.id.btn_ok);
		assertEquals("重新发起", again.getText().toString());
		again.performClick();
		AppHost.idleUntil(details::isFinishing);
		assertEquals("会议重新发起成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> launch = CloudServer.received("/cloudClient/conference/outsideConference.do").get(0);
		// Relaunching sends all members joined by hyphens, self first, with the old theme.
		assertEquals("13816800001-15900000001", launch.get("userNumber"));
		assertEquals("培训", launch.get("theme"));
		MeetingOnGoingActivity ongoing = AppHost.startNext(details);
		assertEquals("(2)", text(ongoing.getWindow().getDecorView(), R.id.tv_count));
		List<MeetingListBean> meetings = MeetingDbUtils.getMeetings(main, "1001");
		// The relaunch stores a second meeting: the new one runs with status "1", and the
		// cancelled reservation has status "3".
		assertEquals(2, meetings.size());
		assertEquals("1", MeetingDbUtils.getMeetingById(main, ongoing.getIntent().getStringExtra("meetingId")).getStatus());
		assertEquals("3", MeetingDbUtils.getMeetingById(main, reserved).getStatus());
	}
}
