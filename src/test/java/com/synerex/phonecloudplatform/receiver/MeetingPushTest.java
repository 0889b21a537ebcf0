/*
 * Tests the meeting list as it follows pushes caused by other users. The test logs in, opens the
 * meeting screen, then plays the other phone by posting directly to the server's login and
 * conference endpoints through HttpClientUtils. After each server step, MeetingHost.deliverPushes
 * hands the queued pushes to the logged-in mobile. The test then checks the list row and the
 * meeting and member tables in MeetingDbUtils.
 */
package com.synerex.phonecloudplatform.receiver;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.MeetingEndpoints;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.MeetingHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetingPushTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	/**
	 * 李明 starts a meeting with me from his phone: its push puts it in my list as running, hosted by him;
	 * the bridge's member pushes update its members, and his 结束 (code 42) marks it finished. A meeting whose
	 * host is not in the directory shows his number.
	 */
	@Test
	public void anotherUsersMeetingWithMeIsListedFollowedAndFinished() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		main.findViewById(R.id.iv_meeting).performClick();
		// Runs the main looper so the meeting screen and its list exist before rows are read.
		ShadowLooper.idleMainLooper();

		// 李明's phone
		String base = main.getString(R.string.service_path) + "/cloudClient";
		Map<String, String> login = new HashMap<String, String>();
		login.put("mobile", "13816800002");
		login.put("password", "e14fcd72fc01736928c70c08a0328de5");
		login.put("enterpriseId", "10001");
		// The token is data[0].accessToken of the login reply, and every conference request sends
		// it as "token=" through postToken.
		String token = new JSONObject(HttpClientUtils.post(base + "/staff/multiLogin.do", login)).getJSONArray("data")
				.getJSONObject(0).getString("accessToken");
		Map<String, String> create = new HashMap<String, String>();
		// operateType "2" is used here to create a meeting and "6" further down to end it. bcId
		// stays empty on creation.
		create.put("operateType", "2");
		// Members are joined by "-", and type holds one entry per member, so three numbers go with
		// "0-0-0".
		create.put("userNumber", "13816800002-13816800001-13916800004");
		create.put("type", "0-0-0");
		create.put("bcId", "");
		create.put("theme", "方案评审");
		create.put("enterprise_phone", "61001000");
		// The data field is itself a JSON string holding an array. Its first element carries
		// meeting_identifying for the local tables and meeting_boardroomid for ending the meeting.
		JSONObject created = new JSONArray(new JSONObject(HttpClientUtils.postToken(base + "/conference/outsideConference.do",
				create, "token=" + token)).getString("data")).getJSONObject(0);
		String meetingId = created.getString("meeting_identifying");

		assertEquals(4, MeetingHost.deliverPushes("13816800001"));// 新会议, 三人振铃
		ListView list = (ListView) main.findViewById(R.id.meeting_list);
		// The new meeting is the first row of the list.
		View row = list.getChildAt(0);
		assertEquals("进行中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
		assertEquals("主持人：李明", ((TextView) row.findViewById(R.id.tv_host)).getText().toString());
		MeetingListBean meeting = MeetingDbUtils.getMeetingById(main, meetingId);
		assertEquals("3", meeting.getType());
		List<MeetingMember> members = MeetingDbUtils.selectMeetingMembers(main, meetingId);
		assertEquals(3, members.size());
		// Members keep the order of userNumber, so index 1 is the logged-in user and index 2 the
		// third number.
		assertEquals("刘芳", members.get(2).getName());
		assertEquals("11", members.get(1).getStatus());
		assertEquals("2", members.get(1).getLinenumber());

		// Makes the bridge report that the logged-in user answered. The next delivery moves that
		// member from "11" to "23".
		MeetingEndpoints.answerByMember(meetingId, "13816800001");
		MeetingHost.deliverPushes("13816800001");
		assertEquals("23", MeetingDbUtils.selectMeetingMembers(main, meetingId).get(1).getStatus());

		Map<String, String> end = new HashMap<String, String>();
		end.put("operateType", "6");
		end.put("bcId", created.getString("meeting_boardroomid"));
		end.put("userNumber", "");
		end.put("type", "");
		HttpClientUtils.postToken(base + "/conference/outsideConference.do", end, "token=" + token);
		MeetingHost.deliverPushes("13816800001");
		// Ending through the server marks the stored meeting as "2", and the same row shows the
		// finished text.
		assertEquals("2", MeetingDbUtils.getMeetingById(main, meetingId).getStatus());
		assertEquals("已完成", ((TextView) list.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());

		// 赵磊, not in my directory, starts one with me from his trial company: he hosts it by his number
		login.put("mobile", "13916800006");
		login.put("enterpriseId", "20001");
		token = new JSONObject(HttpClientUtils.post(base + "/staff/multiLogin.do", login)).getJSONArray("data")
				.getJSONObject(0).getString("accessToken");
		// The create map keeps operateType, theme and the rest. Only the members and their types
		// are replaced, with one type per member.
		create.put("userNumber", "13916800006-13816800001");
		create.put("type", "0-0");
		HttpClientUtils.postToken(base + "/conference/outsideConference.do", create, "token=" + token);
		// Three pushes arrive: the new meeting plus one ring for each of its two members.
		assertEquals(3, MeetingHost.deliverPushes("13816800001"));
		// The finished meeting is still listed, so the new row is found by its running status
		// rather than by position.
		assertEquals("主持人：13916800006", ((TextView) MeetingHost.row(list, "进行中").findViewById(R.id.tv_host)).getText().toString());
	}
}
