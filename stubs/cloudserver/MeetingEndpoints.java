package cloudserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud server stand-in (see CloudServer): telephone meetings, i.e. outsideConference.do and
 * reservationmeeting.do, and the conference bridge that rings the members' phones.
 *
 * Data (in CloudServer.data): "boardrooms" = the bridge's rooms; "meetings" = every meeting with its state
 * (reserved, running, ended, cancelled), its room while running and its members (number, bridge line, status
 * code: 11 ringing, 23 in, 24 left, 25 muted, 26 unmuted); "pushes" = the JPush messages the server sent, per
 * alias (the member's mobile), which a test takes and delivers to the app. Numbers in member pushes carry
 * the bridge's outside-line prefix "0" (the app strips it).
 * The phones at the far end are played by answerByMember and hangUpByMember; when nobody is left on the
 * bridge it closes the room.
 */
public final class MeetingEndpoints implements CloudServer.Endpoint {
	private static final int MAX_MEMBERS = 8;

	static void register() {
		CloudServer.register(new MeetingEndpoints(), "/cloudClient/conference/outsideConference.do",
				"/cloudClient/conference/reservationmeeting.do");
	}

	@Override
	public JSONObject answer(String path, Map<String, String> p) throws Exception {
		JSONObject staff = CloudServer.session(p);
		if (path.endsWith("reservationmeeting.do")) {
			return staff == null ? CloudServer.reply("1", "null", "未登录") : reservation(p);
		}
		if (staff == null) {
			return CloudServer.reply("1", "", "未登录");
		}
		String op = p.get("operateType");
		String bcId = p.get("bcId");
		if ("2".equals(op) && "".equals(bcId)) {
			return create(staff.getString("enterprise_staff_mobile"), numbers(p.get("userNumber")), p.get("theme"),
					p.get("enterprise_phone"));
		}
		JSONObject meeting = running(bcId);
		if (meeting == null) {
			return CloudServer.reply("1", "", "会议不存在");
		}
		if ("2".equals(op)) {
			return add(meeting, numbers(p.get("userNumber")));
		}
		List<JSONObject> members = new ArrayList<JSONObject>();
		for (String number : numbers(p.get("userNumber"))) {
			JSONObject member = member(meeting, number);
			if (member == null) {
				return CloudServer.reply("1", "", "与会人不在会议中");
			}
			members.add(member);
		}
		if ("3".equals(op)) {// 踢出
			for (JSONObject member : members) {
				status(meeting, member, "24");
				remove(meeting.getJSONArray("members"), member);
			}
			closeIfEmpty(meeting);
		} else if ("4".equals(op) || "5".equals(op)) {// 禁言 / 解除禁言
			for (JSONObject member : members) {
				status(meeting, member, "4".equals(op) ? "25" : "26");
			}
		} else if ("6".equals(op)) {// 结束会议
			end(meeting, "42");
		} else {
			return CloudServer.reply("1", "", "未知操作");
		}
		return CloudServer.reply("0", "", "");
	}

	// ---- far end: the members' phones ----

	/** The member's phone answers the bridge's call: the member is in the meeting. */
	public static void answerByMember(String meetingId, String number) throws JSONException {
		synchronized (CloudServer.class) {
			JSONObject meeting = meeting(meetingId);
			status(meeting, member(meeting, number), "23");
		}
	}

	/** The member hangs up; the bridge closes the meeting once nobody is left on it. */
	public static void hangUpByMember(String meetingId, String number) throws JSONException {
		synchronized (CloudServer.class) {
			JSONObject meeting = meeting(meetingId);
			status(meeting, member(meeting, number), "24");
			closeIfEmpty(meeting);
		}
	}

	/** The pushes sent to alias since the last call, oldest first (the push server hands them over). */
	public static List<String> takePushes(String alias) throws JSONException {
		synchronized (CloudServer.class) {
			List<String> list = new ArrayList<String>();
			JSONArray pushes = (JSONArray) CloudServer.data.getJSONObject("pushes").remove(alias);
			for (int i = 0; pushes != null && i < pushes.length(); i++) {
				list.add(pushes.getString(i));
			}
			return list;
		}
	}

	// ---- outsideConference.do ----

	// 2 without bcId: a free room rings every member; data = the meeting's members as the push gives them
	private JSONObject create(String initiator, List<String> numbers, String theme, String erpext) throws JSONException {
		if (numbers.isEmpty() || numbers.size() > MAX_MEMBERS) {
			return CloudServer.reply("1", "", "与会人数不对");
		}
		String room = freeRoom();
		if (room == null) {
			return CloudServer.reply("3", "", "会议室忙");
		}
		JSONObject meeting = newMeeting(initiator, theme, erpext, "running");
		meeting.put("meeting_boardroomid", room);
		for (String number : numbers) {
			meeting.getJSONArray("members").put(newMember(meeting, number));
		}
		JSONArray created = created(meeting);
		pushToMembers(meeting, created.toString());
		ring(meeting, numbers);
		return CloudServer.reply("0", created, "");
	}

	// 2 with bcId: new members are rung (room full past 8), members who left are rung again
	private JSONObject add(JSONObject meeting, List<String> numbers) throws JSONException {
		int count = meeting.getJSONArray("members").length();
		for (String number : numbers) {
			if (member(meeting, number) == null) {
				count++;
			}
		}
		if (count > MAX_MEMBERS) {
			return CloudServer.reply("1002", "", "会议室人员已满");
		}
		for (String number : numbers) {
			if (member(meeting, number) == null) {
				meeting.getJSONArray("members").put(newMember(meeting, number));
			}
		}
		ring(meeting, numbers);
		return CloudServer.reply("0", created(meeting), "");
	}

	private static void ring(JSONObject meeting, List<String> numbers) throws JSONException {
		for (String number : numbers) {
			JSONObject member = member(meeting, number);
			if (!inCall(member)) {
				status(meeting, member, "11");
			}
		}
	}

	private static boolean inCall(JSONObject member) throws JSONException {
		String code = member.getString("code");
		return "23".equals(code) || "25".equals(code) || "26".equals(code);
	}

	private static void closeIfEmpty(JSONObject meeting) throws JSONException {
		JSONArray members = meeting.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (inCall(members.getJSONObject(i)) || "11".equals(members.getJSONObject(i).getString("code"))) {
				return;
			}
		}
		end(meeting, "41");
	}

	private static void end(JSONObject meeting, String code) throws JSONException {
		meeting.put("state", "ended");
		pushToMembers(meeting, statusPush(meeting, code, "", ""));
	}

	// the "new meeting" push: one item per member
	private static JSONArray created(JSONObject meeting) throws JSONException {
		JSONArray items = new JSONArray();
		JSONArray members = meeting.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			JSONObject item = new JSONObject();
			item.put("meeting_identifying", meeting.getString("meeting_identifying"));
			item.put("meeting_boardroomid", meeting.getString("meeting_boardroomid"));
			item.put("meeting_createtime", meeting.getString("meeting_createtime"));
			item.put("meeting_initiatorphonenumber", meeting.getString("initiator"));
			item.put("meeting_memberphonenumber", members.getJSONObject(i).getString("number"));
			items.put(item);
		}
		return items;
	}

	private static void status(JSONObject meeting, JSONObject member, String code) throws JSONException {
		member.put("code", code);
		pushToMembers(meeting, statusPush(meeting, code, member.getString("line"), "0" + member.getString("number")));
	}

	// the member status push: its text must begin with {"bcID"
	private static String statusPush(JSONObject meeting, String code, String line, String number) throws JSONException {
		JSONObject push = new JSONObject();
		push.put("bcID", meeting.getString("meeting_boardroomid"));
		push.put("identifying", meeting.getString("meeting_identifying"));
		push.put("code", code);
		push.put("line", line);
		push.put("number", number);
		return push.toString();
	}

	private static void pushToMembers(JSONObject meeting, String text) throws JSONException {
		JSONObject pushes = CloudServer.data.getJSONObject("pushes");
		JSONArray members = meeting.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			String alias = members.getJSONObject(i).getString("number");
			if (!pushes.has(alias)) {
				pushes.put(alias, new JSONArray());
			}
			pushes.getJSONArray(alias).put(text);
		}
	}

	// ---- reservationmeeting.do: 0 reserve, 1 change, 2 cancel; data = the meeting id ----

	private JSONObject reservation(Map<String, String> p) throws JSONException {
		String op = p.get("operateType");
		if ("0".equals(op) || "1".equals(op)) {
			long start = time(p.get("starttime"));
			long now = System.currentTimeMillis();
			if (start <= now || start > now + 7L * 24 * 60 * 60 * 1000) {
				return CloudServer.reply("1", "null", "预约时间不对");
			}
			JSONObject meeting;
			if ("0".equals(op)) {
				meeting = newMeeting(p.get("initiatorphonenumber"), p.get("theme"), p.get("enterprise_phone"), "reserved");
			} else {
				meeting = reserved(p.get("meetingId"));
				if (meeting == null) {
					return CloudServer.reply("1", "null", "会议不存在");
				}
				meeting.put("theme", p.get("theme"));
				meeting.put("members", new JSONArray());
			}
			meeting.put("starttime", p.get("starttime"));
			meeting.put("sms_from", p.get("userName"));// 不为空时短信通知与会人
			for (int i = 1; i <= MAX_MEMBERS; i++) {
				String number = p.get("mumberphone" + i);
				if (number != null && !"".equals(number)) {
					meeting.getJSONArray("members").put(newMember(meeting, number));
				}
			}
			return CloudServer.reply("0", meeting.getString("meeting_identifying"), "");
		}
		JSONObject meeting = reserved(p.get("meetingId"));
		if (!"2".equals(op) || meeting == null) {
			return CloudServer.reply("1", "null", "会议不存在");
		}
		meeting.put("state", "cancelled");
		return CloudServer.reply("0", meeting.getString("meeting_identifying"), "");
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	// ---- the data ----

	private static JSONObject newMeeting(String initiator, String theme, String erpext, String state) throws JSONException {
		JSONArray meetings = CloudServer.data.getJSONArray("meetings");
		JSONObject meeting = new JSONObject();
		meeting.put("meeting_identifying", String.valueOf(100001 + meetings.length()));
		meeting.put("meeting_boardroomid", "");
		meeting.put("meeting_createtime", String.valueOf(System.currentTimeMillis()));
		meeting.put("initiator", initiator);
		meeting.put("theme", theme);
		meeting.put("enterprise_phone", erpext);
		meeting.put("state", state);
		meeting.put("members", new JSONArray());
		meetings.put(meeting);
		return meeting;
	}

	// a member gets the next line of the bridge
	private static JSONObject newMember(JSONObject meeting, String number) throws JSONException {
		int line = meeting.optInt("lines") + 1;
		meeting.put("lines", line);
		JSONObject member = new JSONObject();
		member.put("number", number);
		member.put("line", String.valueOf(line));
		member.put("code", "00");
		return member;
	}

	private static String freeRoom() throws JSONException {
		JSONArray rooms = CloudServer.data.getJSONArray("boardrooms");
		for (int i = 0; i < rooms.length(); i++) {
			if (running(rooms.getString(i)) == null) {
				return rooms.getString(i);
			}
		}
		return null;
	}

	private static JSONObject running(String room) throws JSONException {
		JSONArray meetings = CloudServer.data.getJSONArray("meetings");
		for (int i = 0; i < meetings.length(); i++) {
			JSONObject meeting = meetings.getJSONObject(i);
			if ("running".equals(meeting.getString("state")) && meeting.getString("meeting_boardroomid").equals(room)) {
				return meeting;
			}
		}
		return null;
	}

	private static JSONObject reserved(String id) throws JSONException {
		JSONObject meeting = meeting(id);
		return meeting != null && "reserved".equals(meeting.getString("state")) ? meeting : null;
	}

	private static JSONObject meeting(String id) throws JSONException {
		JSONArray meetings = CloudServer.data.getJSONArray("meetings");
		for (int i = 0; i < meetings.length(); i++) {
			if (meetings.getJSONObject(i).getString("meeting_identifying").equals(id)) {
				return meetings.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject member(JSONObject meeting, String number) throws JSONException {
		JSONArray members = meeting.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("number").equals(number)) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}

	private static void remove(JSONArray members, JSONObject member) {
		for (int i = 0; i < members.length(); i++) {
			if (members.opt(i) == member) {
				members.remove(i);
				return;
			}
		}
	}

	private static List<String> numbers(String userNumber) {
		List<String> numbers = new ArrayList<String>();
		for (String number : userNumber.split("-")) {
			if (!"".equals(number)) {
				numbers.add(number);
			}
		}
		return numbers;
	}
}
