package cloudserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Part of the cloud server stand-in (see CloudServer): placing and cancelling calls, the mail report of a
 * double call that was not connected, and pushes to a user.
 *
 * The real server has the carrier ring both phones (double call) or binds caller and callee until the
 * caller dials the switchboard (csas call), reports failed calls by mail and hands push texts to JPush.
 * Here nothing rings and nothing is sent: each request is written into CloudServer.data, which a test
 * reads and from which it builds the carrier's result pushes (resultPush) to send them to the app as JPush would:
 * "calls" (callId -> announceId, callingParty, calledParty, timeStamp, state calling|cancelled),
 * "bindings" (enterprisePhone|calling -> called), "mails" and "pushes" ({alias, message}).
 */
public final class CallEndpoints implements CloudServer.Endpoint {

	static void register() {
		CloudServer.register(new CallEndpoints(), "/cloudClient/enterpriseCall/doubleCallService.do",
				"/cloudClient/enterpriseCall/csasCallService.do", "/cloudClient/enterpriseCall/cancelCallService.do",
				"/cloudClient/monitor/monitorbymail.do", "/cloudClient/push/pushMessage.do");
	}

	@Override
	public JSONObject answer(String path, Map<String, String> p) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.endsWith("CallService.do")) {// 呼叫、绑定和取消：会话有效，体验企业时间未到
			JSONObject staff = CloudServer.session(p);
			if (staff == null) {
				return CloudServer.reply("1", "", "未登录");
			}
			if (CloudServer.trialUsedUp(CloudServer.enterprise(staff.getString("enterprise_id")))) {
				return CloudServer.reply("3", "", "体验时间已到");
			}
		}
		if (name.equals("doubleCallService.do")) {
			return doubleCall(p.get("announceId"), p.get("callingParty"), p.get("calledParty"), p.get("timeStamp"));
		} else if (name.equals("csasCallService.do")) {
			return csasCall(p.get("calling"), p.get("called"), p.get("enterprisePhone"));
		} else if (name.equals("cancelCallService.do")) {
			return cancelCall(p.get("callId"));
		} else if (name.equals("monitorbymail.do")) {
			JSONObject mail = new JSONObject(p);
			mail.remove("token");
			list("mails").put(mail);
			return CloudServer.reply("0", "", "");
		}
		return push(p.get("alias"), p.get("message"));
	}

	/** status 0: data = the callId of the new call; 1: the caller is no user or no callee was given. */
	private JSONObject doubleCall(String announceId, String calling, String called, String timeStamp) throws JSONException {
		if (CloudServer.user(calling) == null) {
			return CloudServer.reply("1", "", "主叫不是易总机用户");
		}
		if (called == null || called.isEmpty()) {
			return CloudServer.reply("1", "", "被叫号码为空");
		}
		JSONObject call = new JSONObject();
		call.put("announceId", announceId);
		call.put("callingParty", calling);
		call.put("calledParty", called);
		call.put("timeStamp", timeStamp);
		call.put("state", "calling");
		String callId = UUID.randomUUID().toString().replace("-", "");
		map("calls").put(callId, call);
		return CloudServer.reply("0", callId, "");
	}

	/**
	 * status 0: calling is bound to called until calling dials the switchboard enterprisePhone; 1: calling is no
	 * staff of the enterprise with that switchboard number.
	 */
	private JSONObject csasCall(String calling, String called, String enterprisePhone) throws JSONException {
		boolean staff = false;
		for (JSONObject item : CloudServer.staffItems()) {
			staff |= item.getString("enterprise_staff_mobile").equals(calling)
					&& item.getString("enterprise_staff_erpext").equals(enterprisePhone);
		}
		if (!staff || called == null || called.isEmpty()) {
			return CloudServer.reply("1", "", "绑定失败");
		}
		map("bindings").put(enterprisePhone + "|" + calling, called);
		return CloudServer.reply("0", "", "绑定成功");
	}

	// 0: cancelled; -1: no such call, or it was cancelled already
	private JSONObject cancelCall(String callId) throws JSONException {
		JSONObject call = callId == null ? null : map("calls").optJSONObject(callId);
		if (call == null || !"calling".equals(call.getString("state"))) {
			return CloudServer.reply("-1", "", "没有该呼叫");
		}
		call.put("state", "cancelled");
		return CloudServer.reply("0", "", "");
	}

	// JPush's alias is the user's mobile: 0 handed over, 1 no such alias
	private JSONObject push(String alias, String message) throws JSONException {
		if (CloudServer.user(alias) == null) {
			return CloudServer.reply("1", "", "别名不存在");
		}
		JSONObject push = new JSONObject();
		push.put("alias", alias);
		push.put("message", message);
		list("pushes").put(push);
		return CloudServer.reply("0", "", "");
	}

	/**
	 * The carrier's result push of a double call as JPush delivers it to the caller (the text starts with
	 * {"appId"): notifyResult CalledAnswer, CallSuccess, CalledNoAnswer, CalledBusy, ... at timeStamp
	 * (yyyyMMddHHmmss).
	 */
	public static String resultPush(String callId, String notifyResult, String timeStamp) throws JSONException {
		JSONObject call;
		synchronized (CloudServer.class) {
			call = map("calls").getJSONObject(callId);
		}
		String appId = call.getString("announceId").split("\\|")[0];
		return "{\"appId\":" + JSONObject.quote(appId) + ",\"calledParty\":" + JSONObject.quote(call.getString("calledParty"))
				+ ",\"callingParty\":" + JSONObject.quote(call.getString("callingParty")) + ",\"notifyResult\":"
				+ JSONObject.quote(notifyResult) + ",\"timeStamp\":" + JSONObject.quote(timeStamp) + "}";
	}

	private static JSONObject map(String key) throws JSONException {
		if (!CloudServer.data.has(key)) {
			CloudServer.data.put(key, new JSONObject());
		}
		return CloudServer.data.getJSONObject(key);
	}

	private static JSONArray list(String key) throws JSONException {
		if (!CloudServer.data.has(key)) {
			CloudServer.data.put(key, new JSONArray());
		}
		return CloudServer.data.getJSONArray(key);
	}
}
