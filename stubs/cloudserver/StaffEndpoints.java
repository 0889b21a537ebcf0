package cloudserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud server stand-in (see CloudServer): login, logout, the enterprise directory, avatars and
 * the version check.
 */
final class StaffEndpoints implements CloudServer.Endpoint {

	static void register() {
		CloudServer.register(new StaffEndpoints(), "/cloudClient/staff/multiLogin.do", "/cloudClient/staff/exit.do",
				"/cloudClient/staff/multiQueryStaffList.do", "/cloudClient/staff/downloadPic.do",
				"/cloudClient/version/versionPromotion.do");
	}

	@Override
	public JSONObject answer(String path, Map<String, String> p) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("multiLogin.do")) {
			return multiLogin(p.get("mobile"), p.get("password"), p.get("enterpriseId"));
		} else if (name.equals("exit.do")) {
			return CloudServer.endSession(p) ? CloudServer.reply("0", "", "") : CloudServer.reply("1", "", "未登录");
		} else if (name.equals("multiQueryStaffList.do")) {
			return staffList(p.get("enterpriseId"));
		} else if (name.equals("downloadPic.do")) {
			return downloadPic(p.get("filePath"), "true".equals(p.get("bigPicFlg")), p.get("staffId"));
		}
		return versionPromotion(p.get("clientType"), p.get("versionNumber"));
	}

	/**
	 * status 0: data = the user's companies (enterpriseId "") or the chosen one, each with the session's token;
	 * 1 wrong password; 2 no such user, or not in the chosen company; 3 the chosen trial company is used up.
	 */
	private JSONObject multiLogin(String mobile, String password, String enterpriseId) throws JSONException {
		JSONObject user = CloudServer.user(mobile);
		if (user == null) {
			return CloudServer.reply("2", new JSONArray(), "用户不存在");
		}
		if (!user.getString("password").equals(password)) {
			return CloudServer.reply("1", new JSONArray(), "密码错误");
		}
		List<JSONObject> companies = companiesOf(mobile);
		boolean experienced = false;
		for (JSONObject staff : companies) {
			experienced |= "1".equals(CloudServer.enterprise(staff.getString("enterprise_id")).getString("enterprise_staff_type"));
		}
		JSONArray items = new JSONArray();
		for (JSONObject staff : companies) {
			if ("".equals(enterpriseId) || staff.getString("enterprise_id").equals(enterpriseId)) {
				items.put(loginItem(staff, user, experienced));
			}
		}
		if (!"".equals(enterpriseId)) {
			if (items.length() == 0) {
				return CloudServer.reply("2", items, "用户不在该企业");
			}
			if ("4".equals(items.getJSONObject(0).getString("status"))) {
				return CloudServer.reply("3", items, "体验时间已到");
			}
		}
		if (items.length() > 0) {
			String token = CloudServer.newSession(items.getJSONObject(0));
			for (int i = 0; i < items.length(); i++) {
				items.getJSONObject(i).put("accessToken", token);
			}
		}
		return CloudServer.reply("0", items, CloudServer.baseUrl());
	}

	private static List<JSONObject> companiesOf(String mobile) throws JSONException {
		List<JSONObject> staff = CloudServer.staffItems();
		for (int i = staff.size() - 1; i >= 0; i--) {
			if (!staff.get(i).getString("enterprise_staff_mobile").equals(mobile)) {
				staff.remove(i);
			}
		}
		return staff;
	}

	// the login item: the directory entry plus the account's fields
	private JSONObject loginItem(JSONObject staff, JSONObject user, boolean experienced) throws JSONException {
		JSONObject enterprise = CloudServer.enterprise(staff.getString("enterprise_id"));
		String type = enterprise.getString("enterprise_staff_type");
		long left = CloudServer.trialSecondsLeft(enterprise);
		JSONObject item = new JSONObject(staff.toString());
		item.put("accessToken", "");
		item.put("enterprise_staff_type", type);
		item.put("experienced", experienced ? "1" : "0");
		item.put("experienced_exp_time", String.valueOf(left));
		item.put("timeStamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		item.put("im_username", user.getString("mobile"));
		item.put("im_password", user.getString("password"));
		item.put("csas_enterprise_service_call_type", enterprise.getString("csas_enterprise_service_call_type"));
		if (CloudServer.trialUsedUp(enterprise)) {
			item.put("status", "4");// 体验已过期
		}
		return item;
	}

	private JSONObject staffList(String enterpriseId) throws JSONException {
		JSONObject enterprise = CloudServer.enterprise(enterpriseId);
		if (enterprise == null) {
			return CloudServer.reply("1", new JSONArray(), "企业不存在");
		}
		JSONArray items = new JSONArray();
		JSONArray staff = enterprise.getJSONArray("staff");
		for (int i = 0; i < staff.length(); i++) {
			items.put(CloudServer.staffItem(enterprise, staff.getJSONObject(i)));
		}
		return CloudServer.reply("0", items, "");
	}

	/**
	 * Small avatar: filePath = the staff's image name. Big avatar (bigPicFlg): the current image of staffId;
	 * filePath is "0" or the name the client already holds (status 2 when that is still the current one).
	 * status 0: data.body = the image in Base64, message = its name; 1: no such image.
	 */
	private JSONObject downloadPic(String filePath, boolean big, String staffId) throws Exception {
		String image = null;
		for (JSONObject staff : CloudServer.staffItems()) {
			String img = staff.getString("enterprise_staff_img");
			if (big ? staff.getString("enterprise_staff_id").equals(staffId) : img.equals(filePath)) {
				image = img;
			}
		}
		if (image == null || "null".equals(image)) {
			return CloudServer.reply("1", new JSONObject(), "");
		}
		if (big && !"0".equals(filePath) && image.endsWith(filePath)) {
			return CloudServer.reply("2", new JSONObject(), image);
		}
		JSONObject data = new JSONObject();
		data.put("body", Base64.getEncoder().encodeToString(CloudServer.resource("cloudserver/avatar.jpg")));
		return CloudServer.reply("0", data, image);
	}

	// status 1: a newer version (data.v_content); 0: up to date; 3: no version for this client type
	private JSONObject versionPromotion(String clientType, String versionNumber) throws JSONException {
		JSONObject newest = CloudServer.data.getJSONObject("version").optJSONObject(clientType);
		if (newest == null) {
			return CloudServer.reply("3", new JSONObject(), "没有该客户端的版本");
		}
		if (Integer.parseInt(versionNumber) < newest.getInt("versionCode")) {
			JSONObject data = new JSONObject();
			data.put("v_content", newest.getString("v_content"));
			return CloudServer.reply("1", data, "有新版本");
		}
		return CloudServer.reply("0", new JSONObject(), "已是最新版本");
	}
}
