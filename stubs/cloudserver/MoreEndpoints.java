package cloudserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Part of the cloud server stand-in (see CloudServer): the More tab's calls, changing the password and
 * saving feedback.
 */
final class MoreEndpoints implements CloudServer.Endpoint {

	static void register() {
		CloudServer.register(new MoreEndpoints(), "/cloudClient/staff/modifyPwd.do", "/cloudClient/feedBack/saveFeedBack.do");
	}

	@Override
	public JSONObject answer(String path, Map<String, String> p) throws Exception {
		if (path.endsWith("/modifyPwd.do")) {
			return modifyPwd(p.get("mobile"), p.get("oldPwd"), p.get("newPwd"));
		}
		return saveFeedBack(p);
	}

	/** oldPwd/newPwd are MD5. status 0 + data "0": the new one is stored; 1: wrong old password; 2: no such user. */
	private JSONObject modifyPwd(String mobile, String oldPwd, String newPwd) throws Exception {
		JSONObject user = CloudServer.user(mobile);
		if (user == null) {
			return CloudServer.reply("2", "1", "用户不存在");
		}
		if (!user.getString("password").equals(oldPwd)) {
			return CloudServer.reply("1", "1", "原密码错误");
		}
		user.put("password", newPwd);
		return CloudServer.reply("0", "0", "密码修改成功");
	}

	/**
	 * Stores the feedback of the token's user in data "feedback" (mobile, client_type, content, time).
	 * data "0": saved; "1": not logged in.
	 */
	private JSONObject saveFeedBack(Map<String, String> p) throws Exception {
		JSONObject staff = CloudServer.session(p);
		if (staff == null) {
			return CloudServer.reply("1", "1", "未登录");
		}
		JSONObject feedback = new JSONObject();
		feedback.put("mobile", staff.getString("enterprise_staff_mobile"));
		feedback.put("client_type", p.get("client_type"));
		feedback.put("content", p.get("content"));
		feedback.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		CloudServer.data.getJSONArray("feedback").put(feedback);
		return CloudServer.reply("0", "0", "");
	}
}
