/*
 * Checks the running-meeting screen against the meeting bridge that MeetingEndpoints drives. setUp
 * logs in, chooses three numbers, launches the meeting and keeps the screen, its member grid and
 * the meeting id. Member actions go through operate, which taps a cell, picks a dialog action and
 * waits for the answer's toast. sent reads the recorded outsideConference.do requests by their
 * order: index 0 is always the launch from setUp, so each later change adds one at the next index.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CloudServer;
import cloudserver.MeetingEndpoints;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.MeetingHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.MeetingGoingMemberAdapter;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingOnGoingActivityTest {
	/**
	 * Every launch, member change and end of meeting is a request to this one path, told apart by
	 * operateType.
	 */
	private static final String CONFERENCE = "/cloudClient/conference/outsideConference.do";

	private MeetingOnGoingActivity ongoing;
	private GridView grid;
	private String meetingId;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		MainActivity main = AppHost.login("13816800001", "123456");
		NewMeetingActivity newMeeting = MeetingHost.newMeeting(main);
		MeetingHost.chooseNumbers(newMeeting, "15900000001", "15900000002", "02161001000");
		ongoing = MeetingHost.launch(newMeeting);
		grid = (GridView) ongoing.findViewById(R.id.gv_members);
		// The meeting id lets the tests act on the bridge for this meeting and read it back from
		// MeetingDbUtils.
		meetingId = ongoing.getIntent().getStringExtra("meetingId");
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	// the status shown on a member's cell
	private String status(String name) {
		// Runs pending main-thread work first, so the cell shows the latest pushed state.
		ShadowLooper.idleMainLooper();
		return ((TextView) MeetingHost.row(grid, name).findViewById(R.id.tv_status)).getText().toString();
	}

	// taps a member's cell and one action of its dialog; waits for the answer's toast
	private void operate(int position, int action, String toast) throws Exception {
		// Clicking the grid item at a position opens that member's action dialog.
		grid.performItemClick(null, position, 0);
		ShadowDialog.getLatestDialog().findViewById(action).performClick();
		AppHost.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String sent(int index, String name) {
		// index is the order of the request among all recorded conference requests.
		return CloudServer.received(CONFERENCE).get(index).get(name);
	}

	/**
	 * The grid follows the bridge's pushes (ringing, in, left); a member's dialog calls again, mutes and
	 * kicks out; the + cell sends the added and the removed members; 结束 ends the meeting.
	 */
	@Test
	public void membersFollowTheBridgeAndAreCalledMutedKickedChangedUntilTheEnd() throws Exception {
		// Pushes for the logged-in account carry the bridge's state into the grid; until they are
		// delivered the cells keep their old status.
		MeetingHost.deliverPushes("13816800001");
		assertEquals("振铃", status("15900000001"));
		MeetingEndpoints.answerByMember(meetingId, "13816800001");
		MeetingEndpoints.answerByMember(meetingId, "15900000001");
		MeetingEndpoints.answerByMember(meetingId, "15900000002");
		MeetingEndpoints.hangUpByMember(meetingId, "02161001000");
		MeetingHost.deliverPushes("13816800001");
		// A member who answered shows no status text, and the cell's iv_trans icon is hidden.
		assertEquals("", status("15900000001"));
		assertEquals(View.GONE, MeetingHost.row(grid, "15900000001").findViewById(R.id.iv_trans).getVisibility());
		assertEquals("离线", status("02161001000"));

		// cells: 0 me, 1 15900000001, 2 15900000002, 3 02161001000 (bridge lines 1-4)
		operate(3, R.id.ll_callagain, "加入会议人员成功");
		assertEquals("02161001000", sent(1, "userNumber"));
		MeetingHost.deliverPushes("13816800001");
		assertEquals("振铃", status("02161001000"));
		operate(1, R.id.ll_nomic, "禁言成功");
		assertEquals("4", sent(2, "operateType"));
		assertEquals("2", sent(2, "lineNumber"));
		AppHost.idleUntil(() -> "禁言".equals(status("15900000001")));
		operate(2, R.id.ll_kickout, "踢人成功");
		// Kicking out is operateType 3 and names the member's number; the header count then drops
		// from (4) to (3).
		assertEquals("3", sent(3, "operateType"));
		assertEquals("15900000002", sent(3, "userNumber"));
		assertEquals("(3)", ((TextView) ongoing.findViewById(R.id.tv_count)).getText().toString());

		ChoiceMeegtingActivity choice = MeetingHost.choice(ongoing, grid);
		ListView others = (ListView) choice.findViewById(R.id.lv_other);
		MeetingHost.row(others, "15900000001").findViewById(R.id.iv_right).performClick();
		MeetingHost.type(choice, "15900000005");
		int toasts = ShadowToast.shownToastCount();
		choice.findViewById(R.id.btn_ok).performClick();
		AppHost.idleUntil(choice::isFinishing);
		// The add and the removal are two requests whose answers may come in either order, so both
		// toasts are waited for.
		AppHost.idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);// the add's and the removal's answers
		Map<String, String> add = CloudServer.received(CONFERENCE).get(4);
		Map<String, String> reduce = CloudServer.received(CONFERENCE).get(5);
		// If request 4 is the removal (operateType 3), the two maps are swapped, so that add and
		// reduce are right whatever order they arrived in.
		if ("3".equals(add.get("operateType"))) {
			Map<String, String> first = add;
			add = reduce;
			reduce = first;
		}
		assertEquals("15900000005", add.get("userNumber"));
		assertEquals("15900000001", reduce.get("userNumber"));
		// The removed member still uses his bridge line, 2.
		assertEquals("2", reduce.get("lineNumber"));
		MeetingHost.returnResult(ongoing, choice);
		List<MeetingMember> members = MeetingDbUtils.selectMeetingMembers(ongoing, meetingId);
		// Three stored members: one added and one removed keep the count at three, and the added
		// number comes last.
		assertEquals(3, members.size());
		assertEquals("15900000005", members.get(2).getNumber());
		assertEquals("(3)", ((TextView) ongoing.findViewById(R.id.tv_count)).getText().toString());

		ongoing.findViewById(R.id.btn_cancel).performClick();
		AppHost.idleUntil(ongoing::isFinishing);
		assertEquals("会议结束成功", ShadowToast.getTextOfLatestToast());
		// Ending the meeting is operateType 6 and is the seventh conference request, index 6.
		assertEquals("6", sent(6, "operateType"));
		MeetingHost.deliverPushes("13816800001");
		// After the end is pushed, the stored meeting status is "2".
		assertEquals("2", MeetingDbUtils.getMeetingById(ongoing, meetingId).getStatus());
	}

	/**
	 * Once the bridge has closed the meeting (everybody hung up), changes to it fail with their messages; a
	 * member row's icon for one who hung up (status 24) asks to add him again, not to kick him out.
	 */
	@Test
	public void changesToAMeetingTheBridgeClosedFail() throws Exception {
		// Every member answers and then hangs up, so the bridge closes the meeting before any
		// change is tried.
		for (String number : new String[] { "13816800001", "15900000001", "15900000002", "02161001000" }) {
			MeetingEndpoints.answerByMember(meetingId, number);
			MeetingEndpoints.hangUpByMember(meetingId, number);
		}
		// Only the fourth stored member is taken, and status 24 is set on it. A new adapter over
		// that single row turns its iv_kick icon into an add-again action.
		List<MeetingMember> left = MeetingDbUtils.selectMeetingMembers(ongoing, meetingId).subList(3, 4);
		left.get(0).setStatus("24");
		String room = ongoing.getIntent().getStringExtra("meetingroomId");
		new MeetingGoingMemberAdapter(ongoing, left, room, meetingId).getView(0, null, grid).findViewById(R.id.iv_kick).performClick();
		AppHost.idleUntil(() -> "加入会议人员失败".equals(ShadowToast.getTextOfLatestToast()));
		operate(1, R.id.ll_nomic, "禁言失败");
		operate(2, R.id.ll_kickout, "踢人失败");
		operate(3, R.id.ll_callagain, "加入会议人员失败");
		ChoiceMeegtingActivity choice = MeetingHost.choice(ongoing, grid);
		ListView others = (ListView) choice.findViewById(R.id.lv_other);
		MeetingHost.row(others, "15900000001").findViewById(R.id.iv_right).performClick();
		choice.findViewById(R.id.btn_ok).performClick();
		AppHost.idleUntil(() -> "会议人员变更失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed change its dialog is closed, the choice screen stays open and the
		// database still holds four members.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(choice.isFinishing());
		assertEquals(4, MeetingDbUtils.selectMeetingMembers(ongoing, meetingId).size());
		ongoing.findViewById(R.id.btn_cancel).performClick();
		AppHost.idleUntil(ongoing::isFinishing);
		assertEquals("会议结束失败", ShadowToast.getTextOfLatestToast());
	}
}
