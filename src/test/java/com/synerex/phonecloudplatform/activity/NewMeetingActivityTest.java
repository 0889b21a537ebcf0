/*
 * Builds conferences through the new-meeting screen and its member choice screen, then checks what
 * reaches CloudServer and the MeetingDbUtils store. MeetingHost does the shared steps: opening the
 * screens, typing numbers, returning the choice result and launching. Number picks for contacts go
 * through a popup list read by pickNumber. Chosen members are sent as one hyphen-joined
 * userNumber, the logged-in user first. The tests also cover the member limits, a bridge with no
 * free room, and the reservation tab's time window and refusal.
 */
package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.Calls;
import com.synerex.phonecloudplatform.MeetingHost;
import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.PhoneContacts;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.fragment.ReservationFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewMeetingActivityTest {
	private static final String CONFERENCE = "/cloudClient/conference/outsideConference.do";

	@Before
	public void setUp() {
		AppHost.start();
		// A phone contact whose number is stored with a dash and a space; it reaches the request
		// as 13916800009.
		PhoneContacts.register(new String[] { "赵六", "139-1680 0009" });
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup as the View overload, but searching the whole activity.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Members from the company tab, the search, the local tab and a typed number (fixed lines need their
	 * area code): 发起 creates the conference with oneself first, the "meeting call" dialog waits for the
	 * bridge to ring, the meeting is stored as running and its screen shows the members.
	 */
	@Test
	public void instantConferenceCallsTheChosenMembersAndOpensTheRunningMeeting() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		MyApplication app = MyApplication.getInstance();
		// Waits until the directory's member lists are loaded and match its groups, so company
		// rows exist.
		AppHost.idleUntil(() -> app.getMemberlists().size() > 0 && app.getMemberlists().size() == app.getMemberGroupData().size());
		NewMeetingActivity newMeeting = MeetingHost.newMeeting(main);
		View page = MeetingHost.page(newMeeting, 0);
		((EditText) page.findViewById(R.id.et_theme)).setText("周会");
		ChoiceMeegtingActivity choice = MeetingHost.choice(newMeeting, (GridView) page.findViewById(R.id.gv_members));

		ExpandableListView company = (ExpandableListView) choice.findViewById(R.id.ex_lv_company);
		// The group is expanded and the looper idled so its child rows are created before one is
		// clicked.
		company.expandGroup(0);
		ShadowLooper.idleMainLooper();
		MeetingHost.row(company, "李明").findViewById(R.id.iv_right).performClick();
		((EditText) choice.findViewById(R.id.et_number)).setText("张");
		ShadowLooper.idleMainLooper();
		ListView found = (ListView) choice.findViewById(R.id.lv_search_list);
		MeetingHost.row(found, "张伟").findViewById(R.id.meeting_search_iv_right).performClick();
		choice.findViewById(R.id.add_to).performClick();
		((RadioButton) choice.findViewById(R.id.rbt_choice_local)).setChecked(true);
		ListView local = (ListView) choice.findViewById(R.id.lv_local);
		AppHost.idleUntil(() -> MeetingHost.row(local, "赵六") != null);
		MeetingHost.row(local, "赵六").findViewById(R.id.iv_right).performClick();
		// A contact's number is chosen in a popup before the contact counts as a member.
		pickFirstNumber();
		MeetingHost.type(choice, "61001000");
		// An eight-digit fixed line without area code is refused with a toast, and the full number
		// is typed next.
		assertEquals("请输入正确的号码，固话请加区号", ShadowToast.getTextOfLatestToast());
		MeetingHost.type(choice, "02161001000");
		// Four members chosen out of the seven the choice screen allows.
		assertEquals("选择与会人(4/7)", text(choice, R.id.tv_title));
		choice.findViewById(R.id.btn_ok).performClick();
		MeetingHost.returnResult(newMeeting, choice);
		// The meeting page counts self as well: 4 chosen plus 1 is 5, out of 7 plus 1 is 8.
		assertEquals("(5/8)", text(page, R.id.tv_count));

		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		// Launching first shows the waiting dialog and keeps it open until the bridge calls.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertEquals("你将收到易总机的会议来电", ((TextView) waiting.findViewById(R.id.tv_content)).getText().toString());
		AppHost.idleUntil(newMeeting::isFinishing);
		Map<String, String> sent = CloudServer.received(CONFERENCE).get(0);
		assertEquals("2", sent.get("operateType"));
		// Order: self, the colleague, the searched colleague, the local contact, then the typed
		// fixed line; type holds one 0 per member.
		assertEquals("13816800001-13816800002-13916800003-13916800009-02161001000", sent.get("userNumber"));
		assertEquals("0-0-0-0-0", sent.get("type"));
		assertEquals("周会", sent.get("theme"));
		assertEquals("61001000", sent.get("enterprise_phone"));
		assertEquals("会议发起成功", ShadowToast.getTextOfLatestToast());
		// the bridge rings this phone: the dialog goes
		TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// A ringing call from the enterprise number sent in the request closes the waiting dialog.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "61001000");
		assertFalse(waiting.isShowing());

		List<MeetingListBean> meetings = MeetingDbUtils.getMeetings(main, "1001");
		assertEquals(1, meetings.size());
		// The stored meeting runs with status "1", and its host is the logged-in user's name.
		assertEquals("1", meetings.get(0).getStatus());
		assertEquals("王建国", meetings.get(0).getHost());
		MeetingOnGoingActivity ongoing = AppHost.startNext(newMeeting);
		assertEquals(meetings.get(0).getMeetingId(), ongoing.getIntent().getStringExtra("meetingId"));
		assertEquals("周会", text(ongoing, R.id.tv_theme));
		assertEquals("(5)", text(ongoing, R.id.tv_count));
		GridView grid = (GridView) ongoing.findViewById(R.id.gv_members);
		// The grid shows colleagues and contacts by name and the typed fixed line by its number.
		for (String name : new String[] { "王建国", "李明", "张伟", "赵六", "02161001000" }) {
			assertTrue(name, MeetingHost.row(grid, name) != null);
		}
	}

	/**
	 * Every chosen member is listed above the company and local lists: two typed numbers, two colleagues, a contact
	 * of the local page and one picked through the search (which must not take the other's place). Another number
	 * picked for a chosen contact replaces it and counts no new member. One of each list taken out, exactly the
	 * others join the conference.
	 */
	@Test
	public void everyChosenMemberIsListedAndCanBeTakenOut() throws Exception {
		// Each contact has two numbers, so a second pick can replace the first.
		PhoneContacts.register(new String[] { "孙小梅", "13900000011", "13900000013" },
				new String[] { "周建华", "13900000012", "13900000014" });
		MainActivity main = AppHost.login("13816800001", "123456");
		MyApplication app = MyApplication.getInstance();
		AppHost.idleUntil(() -> app.getMemberlists().size() > 0 && app.getMemberlists().size() == app.getMemberGroupData().size());
		NewMeetingActivity newMeeting = MeetingHost.newMeeting(main);
		ChoiceMeegtingActivity choice = MeetingHost.choice(newMeeting, (GridView) MeetingHost.page(newMeeting, 0).findViewById(R.id.gv_members));
		MeetingHost.type(choice, "13700001111", "13700009999");
		ExpandableListView company = (ExpandableListView) choice.findViewById(R.id.ex_lv_company);
		company.expandGroup(0);
		ShadowLooper.idleMainLooper();
		MeetingHost.row(company, "李明").findViewById(R.id.iv_right).performClick();
		MeetingHost.row(company, "张伟").findViewById(R.id.iv_right).performClick();
		((RadioButton) choice.findViewById(R.id.rbt_choice_local)).setChecked(true);
		ListView local = (ListView) choice.findViewById(R.id.lv_local);
		AppHost.idleUntil(() -> MeetingHost.row(local, "孙小梅") != null);
		// The first pick adds the contact's first number; picking again with index 1 swaps in the
		// second number without adding a member.
		View sun = MeetingHost.row(local, "孙小梅").findViewById(R.id.iv_right);
		sun.performClick();
		pickFirstNumber();
		sun.performClick();
		pickNumber(1);
		((EditText) choice.findViewById(R.id.et_number)).setText("周");
		ShadowLooper.idleMainLooper();
		View zhou = MeetingHost.row((ListView) choice.findViewById(R.id.lv_search_list), "周建华").findViewById(R.id.iv_right);
		zhou.performClick();
		pickFirstNumber();
		zhou.performClick();
		pickNumber(1);
		((EditText) choice.findViewById(R.id.et_number)).setText("");
		Calls.layout();

		ListView other = (ListView) choice.findViewById(R.id.lv_other);
		ListView checked = (ListView) choice.findViewById(R.id.lv_checked);
		// Typed numbers are listed in lv_other and the four chosen colleagues and contacts in
		// lv_checked; the search pick kept its own row.
		assertEquals(2, other.getChildCount());
		assertEquals(4, checked.getChildCount());
		MeetingHost.type(choice, "13700002222");
		// The seventh member reaches the limit of 7.
		assertEquals("选择与会人(7/7)", text(choice, R.id.tv_title));
		// Taking out one typed number and 孙小梅 leaves five chosen members; with self first, six
		// numbers are sent.
		MeetingHost.row(other, "13700009999").findViewById(R.id.iv_right).performClick();
		MeetingHost.row(checked, "孙小梅").findViewById(R.id.iv_right).performClick();
		choice.findViewById(R.id.btn_ok).performClick();
		MeetingHost.returnResult(newMeeting, choice);
		MeetingHost.launch(newMeeting);
		assertEquals("13816800001-13816800002-13916800003-13900000014-13700001111-13700002222",
				CloudServer.received(CONFERENCE).get(0).get("userNumber"));
	}

	private static void pickFirstNumber() {
		pickNumber(0);
	}

	private static void pickNumber(int index) {
		// The number list sits in the most recently shown popup; the item is clicked by index, and
		// the looper is idled so the choice is applied.
		View numbers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) numbers.findViewById(R.id.lv_nums)).performItemClick(null, index, 0);
		ShadowLooper.idleMainLooper();
	}

	/** No member, too few or too many members, and a bridge with no free room: each gets its message. */
	@Test
	public void missingOrTooManyMembersAndBusyRoomsGetTheirMessages() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		NewMeetingActivity newMeeting = MeetingHost.newMeeting(main);
		// Launching with no members at all is refused by a toast.
		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		assertEquals("与会人员不能为空！", ShadowToast.getTextOfLatestToast());

		View page = MeetingHost.page(newMeeting, 0);
		MyApplication.getInstance().getMemberGroupData().clear();// the directory's groups not loaded yet
		ChoiceMeegtingActivity choice = MeetingHost.choice(newMeeting, (GridView) page.findViewById(R.id.gv_members));
		// Confirming with no members gives the minimum-of-two message and keeps the choice screen
		// open.
		choice.findViewById(R.id.btn_ok).performClick();
		assertEquals("参会人数不能少于2人，谢谢！", ShadowToast.getTextOfLatestToast());
		assertFalse(choice.isFinishing());
		// Eight typed numbers: the eighth is refused and the title stays at 7/7.
		MeetingHost.type(choice, "13900000001", "13900000002", "13900000003", "13900000004", "13900000005",
				"13900000006", "13900000007", "13900000008");
		assertEquals("会议人数超过最大限制！", ShadowToast.getTextOfLatestToast());
		assertEquals("选择与会人(7/7)", text(choice, R.id.tv_title));
		choice.findViewById(R.id.btn_ok).performClick();
		MeetingHost.returnResult(newMeeting, choice);
		assertEquals("(8/8)", text(page, R.id.tv_count));

		// With no boardrooms in CloudServer's data, the launch gets the busy-room toast, the
		// dialog closes, the screen stays open and no meeting is stored.
		CloudServer.data.put("boardrooms", new JSONArray());
		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		Dialog waiting = ShadowDialog.getLatestDialog();
		AppHost.idleUntil(() -> "会议室忙,请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(waiting.isShowing());
		assertFalse(newMeeting.isFinishing());
		assertEquals(0, MeetingDbUtils.getMeetings(main, "1001").size());
	}

	/**
	 * The reservation tab: a start a week ahead is refused, tomorrow is taken; with the SMS notice on,
	 * reservationmeeting.do gets the start, the inviter's name and the members, and the list shows the
	 * meeting as 未开始. A server that refuses (it no longer knows the session) gets 会议发起失败 and the
	 * chosen members stay.
	 */
	/** The reservation page shows its start time and its add button opens the member choice. */
	@Test
	public void reservationPageShowsItsStartTimeAndAddsMembers() {
		// A plain activity hosts only the fragment, and commitNow makes its views exist before the
		// lookups.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new ReservationFragment()).commitNow();
		assertEquals(View.VISIBLE, host.findViewById(R.id.start_time).getVisibility());
		host.findViewById(R.id.add_member).performClick();
		Intent choice = shadowOf(host).getNextStartedActivity();
		assertEquals(ChoiceMeegtingActivity.class.getName(), choice.getComponent().getClassName());
		// The add button opens the member choice with choicetype "new".
		assertEquals("new", choice.getStringExtra("choicetype"));
	}

	@Test
	public void reservationTakesAStartWithinAWeekAndIsListedAsNotStarted() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		NewMeetingActivity newMeeting = MeetingHost.newMeeting(main);
		MeetingHost.chooseNumbers(newMeeting, "15900000004");
		((RadioButton) newMeeting.findViewById(R.id.rbt_reservation_meeting)).setChecked(true);
		View page = MeetingHost.page(newMeeting, 1);
		((EditText) page.findViewById(R.id.et_theme)).setText("季度总结");
		page.findViewById(R.id.tv_picktime).performClick();
		ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.date_pick);
		// The date picker's first child is its day column; clicking its children steps the day.
		NumberPicker day = (NumberPicker) picker.getChildAt(0);
		day.getChildAt(2).performClick();// 前一天: 转到一周后
		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		assertEquals("只能发起当前时间10分钟后至一周内的预约会议", ShadowToast.getTextOfLatestToast());
		day.getChildAt(0).performClick();
		day.getChildAt(0).performClick();// 明天
		// The chosen start is read from the label, so the request and the stored meeting can be
		// compared with it.
		String start = text(page, R.id.tv_picktime);
		((CheckBox) page.findViewById(R.id.bt_swicht)).setChecked(true);
		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		AppHost.idleUntil(newMeeting::isFinishing);

		Map<String, String> sent = CloudServer.received("/cloudClient/conference/reservationmeeting.do").get(0);
		assertEquals("0", sent.get("operateType"));
		// The request adds seconds to the label's minute-precision time.
		assertEquals(start + ":00", sent.get("starttime"));
		assertEquals("季度总结", sent.get("theme"));
		assertEquals("王建国", sent.get("userName"));
		// Two members, self first; unused member slots are sent empty.
		assertEquals("2", sent.get("mumbernum"));
		assertEquals("13816800001", sent.get("mumberphone1"));
		assertEquals("15900000004", sent.get("mumberphone2"));
		assertEquals("", sent.get("mumberphone3"));
		MeetingHost.backTo(main);
		ListView list = (ListView) main.findViewById(R.id.meeting_list);
		View row = MeetingHost.row(list, "季度总结");
		assertEquals("未开始", text(row, R.id.tv_status));
		assertEquals("主持人：王建国", text(row, R.id.tv_host));
		MeetingListBean meeting = MeetingDbUtils.getMeetings(main, "1001").get(0);
		assertEquals("1", meeting.getType());
		assertEquals("0", meeting.getIsSendEms());
		assertEquals(start, meeting.getStartTime());
		List<MeetingMember> members = MeetingDbUtils.selectMeetingMembers(main, meeting.getMeetingId());
		assertEquals(2, members.size());

		// AppHost is started again before a second reservation. The refusal leaves the screen open
		// with its members, and the store still holds only the first meeting.
		AppHost.start();
		newMeeting = MeetingHost.newMeeting(main);
		MeetingHost.chooseNumbers(newMeeting, "15900000004");
		((RadioButton) newMeeting.findViewById(R.id.rbt_reservation_meeting)).setChecked(true);
		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		AppHost.idleUntil(() -> "会议发起失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(newMeeting.isFinishing());
		GridView grid = (GridView) MeetingHost.page(newMeeting, 1).findViewById(R.id.gv_members);
		assertEquals(3, grid.getAdapter().getCount());// 自己、所选的人和"+"仍在
		assertEquals(1, MeetingDbUtils.getMeetings(main, "1001").size());
	}
}
