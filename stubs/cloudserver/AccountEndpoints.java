package cloudserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * Part of the cloud server stand-in (see CloudServer): accounts. SMS codes, registration by phone and the free
 * trial, trial switchboard numbers, enterprise certification and service packages (套餐).
 *
 * Data (seed.json): "trial_numbers" / "formal_numbers" = the switchboard numbers not yet given out
 * ({enterprise_id, enterprise_phone}); "certifications" = one application per registered mobile, its
 * enterprise_certification_flg is the status getEnterCertificationStatus answers (1 under review, 2 failed,
 * 3 approved, 4 not submitted); "meals" = the packages of each mealType/payType. SMS codes are kept under
 * "identifying_codes". A registered user goes into "users" and a trial number becomes one of the "enterprises",
 * which is where multiLogin (StaffEndpoints) finds them.
 *
 * The SMS itself is the phone's part: identifyingCode(mobile) reads the last code sent to a phone. The back
 * office's review of an application is review(...). passMinutes lets time pass for the SMS codes.
 */
public final class AccountEndpoints implements CloudServer.Endpoint {
	/** An SMS code is good for this long after it was sent. */
	private static final long CODE_VALID_MS = 5 * 60 * 1000;
	/** Trial time of a new trial enterprise: 30 minutes, as the sign-up dialog tells. */
	private static final long TRIAL_SECONDS = 30 * 60;
	/** The pictures of an application, in the order of the form. */
	private static final String[] PICTURES = { "enterprise_business_license_img", "enterprise_organization_code_img",
			"contact_id_img_z", "contact_id_img_f", "contact_big_img" };
	private static final Random random = new Random();
	private static long clockSkew;

	static void register() {
		CloudServer.register(new AccountEndpoints(), "/cloudClient/staff/queryStaffInfoList.do",
				"/cloudClient/staff/getIdentifyingCode.do", "/cloudClient/staff/forgetPwd.do",
				"/cloudClient/staff/setStaffPwd.do", "/cloudClient/staff/register.do",
				"/cloudClient/staff/registerEnterprise.do", "/cloudClient/enterprise/getExperienceEnterpriseList.do",
				"/cloudClient/enterprise/getEnterCertificationStatus.do",
				"/cloudClient/enterprise/getEnterCertificationInfo.do",
				"/cloudClient/enterprise/saveEnterCertificationInfo.do", "/cloudClient/meal/getMealList.do");
	}

	@Override
	public JSONObject answer(String path, Map<String, String> p) throws Exception {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.equals("queryStaffInfoList.do")) {
			return queryStaffInfo(p.get("mobile"));
		} else if (name.equals("getIdentifyingCode.do")) {
			return sendCode(p.get("mobile"));
		} else if (name.equals("forgetPwd.do")) {
			return checkCode(p.get("mobile"), p.get("identifyingCode"));
		} else if (name.equals("setStaffPwd.do")) {
			return setPassword(p.get("mobile"), p.get("password"), p.get("confirmPwd"));
		} else if (name.equals("register.do")) {
			return registerTrial(p.get("mobile"), p.get("password"), p.get("confirmPwd"), p.get("identifyingCode"));
		} else if (name.equals("registerEnterprise.do")) {
			return registerEnterprise(p.get("mobile"), p.get("password"), p.get("enterpriseId"));
		} else if (name.equals("getExperienceEnterpriseList.do")) {
			return numbers("1".equals(p.get("formalEnterpriseFlg")));
		} else if (name.equals("getEnterCertificationStatus.do")) {
			JSONObject record = certification(p.get("mobile_phone"));
			return CloudServer.reply(record == null ? "0" : record.getString("enterprise_certification_flg"), "", "");
		} else if (name.equals("getEnterCertificationInfo.do")) {
			return certificationInfo(p.get("mobile_phone"));
		} else if (name.equals("saveEnterCertificationInfo.do")) {
			return saveCertification(p);
		}
		return meals(p.get("payType"), p.get("mealType"), p.get("extensionAmount"));
	}

	// ---- the phone's and the back office's part (tests, tries) ----

	/** The last SMS code sent to the phone mobile, or null. */
	public static String identifyingCode(String mobile) {
		synchronized (CloudServer.class) {
			JSONObject sent = CloudServer.data.optJSONObject("identifying_codes");
			return sent == null || !sent.has(mobile) ? null : sent.optJSONObject(mobile).optString("code");
		}
	}

	/** Time passes for the SMS codes. */
	public static void passMinutes(int minutes) {
		synchronized (CloudServer.class) {
			clockSkew += minutes * 60 * 1000L;
		}
	}

	/**
	 * The back office reviews the application of mobile: passflgs of the pictures in the order of the form
	 * ("1" passed, "2" failed). All passed: approved; else failed for reason.
	 */
	public static void review(String mobile, String reason, String... passflgs) throws JSONException {
		synchronized (CloudServer.class) {
			JSONObject record = certification(mobile);
			boolean passed = true;
			for (int i = 0; i < PICTURES.length; i++) {
				record.put(PICTURES[i] + "_passflg", passflgs[i]);
				passed &= "1".equals(passflgs[i]);
			}
			record.put("enterprise_certification_flg", passed ? "3" : "2");
			record.put("enterprise_certification_nopass_reason", passed ? "" : reason);
		}
	}

	// ---- registration ----

	// 0 a user already; 1 not registered; 2 staff of an enterprise without an account of their own
	private JSONObject queryStaffInfo(String mobile) throws JSONException {
		if (CloudServer.user(mobile) != null) {
			return CloudServer.reply("0", "", "易总机个人已存在");
		}
		return CloudServer.reply(companiesOf(mobile).length() > 0 ? "2" : "1", "", "");
	}

	private JSONObject sendCode(String mobile) throws JSONException {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return CloudServer.reply("1", "", "手机号不正确");
		}
		JSONObject sent = new JSONObject();
		sent.put("code", String.format("%06d", random.nextInt(1000000)));
		sent.put("sent", now());
		codes().put(mobile, sent);
		return CloudServer.reply("0", "", "");
	}

	// 0 right (the mobile may now set its password); -1 expired; 1 wrong
	private JSONObject checkCode(String mobile, String code) throws JSONException {
		String status = codeStatus(mobile, code);
		if ("0".equals(status)) {
			codes().getJSONObject(mobile).put("verified", true);
		}
		return CloudServer.reply(status, "", "");
	}

	private String codeStatus(String mobile, String code) throws JSONException {
		JSONObject sent = codes().optJSONObject(mobile);
		if (sent == null || !sent.getString("code").equals(code)) {
			return "1";
		}
		return now() - sent.getLong("sent") > CODE_VALID_MS ? "-1" : "0";
	}

	/** status 0: data = the user's companies, or one item without enterprise for a user of none; 1 failed. */
	private JSONObject setPassword(String mobile, String password, String confirmPwd) throws JSONException {
		JSONObject sent = codes().optJSONObject(mobile);
		if (sent == null || !sent.optBoolean("verified") || password == null || password.length() == 0
				|| !password.equals(confirmPwd)) {
			return CloudServer.reply("1", new JSONArray(), "密码设置失败");
		}
		codes().remove(mobile);
		JSONObject user = CloudServer.user(mobile);
		if (user == null) {
			user = new JSONObject();
			user.put("mobile", mobile);
			CloudServer.data.getJSONArray("users").put(user);
		}
		user.put("password", password);
		JSONArray companies = companiesOf(mobile);
		JSONArray items = new JSONArray();
		for (int i = 0; i < companies.length(); i++) {
			JSONObject item = new JSONObject();
			item.put("enterprise_id", companies.getJSONObject(i).getString("enterprise_id"));
			item.put("enterprise_name", companies.getJSONObject(i).getString("enterprise_name"));
			item.put("experienced", experienced(mobile) ? "1" : "0");
			items.put(item);
		}
		if (items.length() == 0) {
			JSONObject item = new JSONObject();
			item.put("enterprise_id", JSONObject.NULL);
			item.put("enterprise_name", JSONObject.NULL);
			item.put("experienced", "0");
			items.put(item);
		}
		return CloudServer.reply("0", items, CloudServer.baseUrl());
	}

	// free trial sign-up (plain password): 0 a new user with a trial enterprise; 4 a user already; 2 wrong code; 1 failed
	private JSONObject registerTrial(String mobile, String password, String confirmPwd, String code) throws Exception {
		if (CloudServer.user(mobile) != null) {
			return CloudServer.reply("4", "", "用户已存在");
		}
		if (!"0".equals(codeStatus(mobile, code))) {
			return CloudServer.reply("2", "", "验证码错误");
		}
		JSONArray free = CloudServer.data.getJSONArray("trial_numbers");
		if (password == null || password.length() < 6 || !password.equals(confirmPwd) || free.length() == 0) {
			return CloudServer.reply("1", "", "注册失败");
		}
		codes().remove(mobile);
		JSONObject user = new JSONObject();
		user.put("mobile", mobile);
		user.put("password", md5(password));
		CloudServer.data.getJSONArray("users").put(user);
		newTrialEnterprise(free.getJSONObject(0).getString("enterprise_id"), mobile);
		return CloudServer.reply("0", "", "注册成功");
	}

	// the user takes a free trial number: 0 data = {enterprise_id, enterprise_phone}; 1 wrong account; 2 had a trial; 3 number not free
	private JSONObject registerEnterprise(String mobile, String password, String enterpriseId) throws JSONException {
		JSONObject user = CloudServer.user(mobile);
		if (user == null || !user.getString("password").equals(password)) {
			return CloudServer.reply("1", new JSONObject(), "账号或密码错误");
		}
		if (experienced(mobile)) {
			return CloudServer.reply("2", new JSONObject(), "已体验过");
		}
		JSONObject enterprise = newTrialEnterprise(enterpriseId, mobile);
		if (enterprise == null) {
			return CloudServer.reply("3", new JSONObject(), "总机号不可用");
		}
		JSONObject data = new JSONObject();
		data.put("enterprise_id", enterpriseId);
		data.put("enterprise_phone", enterprise.getString("enterprise_staff_erpext"));
		return CloudServer.reply("0", data, "");
	}

	/** Gives out the free trial number enterpriseId: a trial enterprise with mobile as its one staff; null if not free. */
	private static JSONObject newTrialEnterprise(String enterpriseId, String mobile) throws JSONException {
		JSONObject number = take("trial_numbers", "enterprise_id", enterpriseId);
		if (number == null) {
			return null;
		}
		String phone = number.getString("enterprise_phone");
		JSONArray elsewhere = companiesOf(mobile);
		JSONObject staff = new JSONObject();
		staff.put("enterprise_staff_id", enterpriseId + "01");
		staff.put("enterprise_staff_name", elsewhere.length() > 0 ? elsewhere.getJSONObject(0).getString("enterprise_staff_name") : mobile);
		staff.put("enterprise_staff_gender", "保密");
		staff.put("enterprise_satff_age", "保密");
		staff.put("enterprise_staff_deptment", "默认部门");
		staff.put("enterprise_staff_extension", "6021" + phone + "8101");
		staff.put("enterprise_staff_mobile", mobile);
		staff.put("enterprise_staff_subext", "801");
		staff.put("order_index", "0");
		staff.put("status", "0");
		staff.put("enterprise_staff_img", "null");
		staff.put("enterprise_staff_mobile_hidden_flg", "0");
		staff.put("enterprise_staff_position", "员工");
		JSONObject enterprise = new JSONObject();
		enterprise.put("enterprise_id", enterpriseId);
		enterprise.put("enterprise_name", "易总机体验企业" + phone);
		enterprise.put("enterprise_staff_erpext", phone);
		enterprise.put("creater", "system");
		enterprise.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		enterprise.put("enterprise_staff_type", "1");
		enterprise.put("csas_enterprise_service_call_type", "1");
		// seconds left counted from when the data was loaded (see CloudServer.trialSecondsLeft)
		enterprise.put("experienced_exp_time", String.valueOf(TRIAL_SECONDS + CloudServer.secondsSinceLoad()));
		enterprise.put("staff", new JSONArray().put(staff));
		CloudServer.data.getJSONArray("enterprises").put(enterprise);
		return enterprise;
	}

	// 0 data = the free numbers; 2 none left
	private JSONObject numbers(boolean formal) throws JSONException {
		JSONArray free = CloudServer.data.getJSONArray(formal ? "formal_numbers" : "trial_numbers");
		if (free.length() == 0) {
			return CloudServer.reply("2", new JSONArray(), "暂时没有可用总机号");
		}
		return CloudServer.reply("0", new JSONArray(free.toString()), "");
	}

	// ---- certification ----

	private JSONObject certificationInfo(String mobile) throws JSONException {
		JSONObject record = certification(mobile);
		if (record == null) {
			return CloudServer.reply("1", new JSONObject(), "没有认证信息");
		}
		JSONObject data = new JSONObject();
		for (String key : new String[] { "enterprise_phone", "enterprise_name", "enterprise_contact", "contact_mobile",
				"enterprise_certification_flg", "enterprise_certification_nopass_reason" }) {
			data.put(key, record.getString(key));
		}
		for (String picture : PICTURES) {
			data.put(picture + "_passflg", record.getString(picture + "_passflg"));
		}
		return CloudServer.reply("0", data, "");
	}

	/**
	 * An application (new, failed or not submitted): the number must be a free formal one, the one applied for or the
	 * applicant's trial number (转正); a picture left out must have passed before. 0 under review now; 1 refused.
	 */
	private JSONObject saveCertification(Map<String, String> p) throws JSONException {
		String mobile = p.get("mobile_phone");
		JSONObject record = certification(mobile);
		String flg = record == null ? "0" : record.getString("enterprise_certification_flg");
		if (!"0".equals(flg) && !"2".equals(flg) && !"4".equals(flg)) {
			return CloudServer.reply("1", "", "认证资料已提交");
		}
		for (String key : new String[] { "enterprise_phone", "enterprise_name", "enterprise_contact", "contact_mobile" }) {
			if (p.get(key) == null || p.get(key).length() == 0) {
				return CloudServer.reply("1", "", "资料不完整");
			}
		}
		for (String picture : PICTURES) {
			if (empty(p.get(picture)) && (record == null || !"1".equals(record.getString(picture + "_passflg")))) {
				return CloudServer.reply("1", "", "资料不完整");
			}
		}
		String phone = p.get("enterprise_phone");
		if ((record == null || !phone.equals(record.getString("enterprise_phone"))) && !trialNumberOf(mobile, phone)
				&& take("formal_numbers", "enterprise_phone", phone) == null) {
			return CloudServer.reply("1", "", "总机号不可用");
		}
		if (record == null) {
			record = new JSONObject();
			record.put("mobile_phone", mobile);
			CloudServer.data.getJSONArray("certifications").put(record);
		}
		for (String key : new String[] { "enterprise_phone", "enterprise_name", "enterprise_contact", "contact_mobile" }) {
			record.put(key, p.get(key));
		}
		for (String picture : PICTURES) {
			if (!empty(p.get(picture))) {
				record.put(picture, p.get(picture));
				record.put(picture + "_passflg", "0");
			}
		}
		record.put("enterprise_certification_flg", "1");
		record.put("enterprise_certification_nopass_reason", "");
		return CloudServer.reply("0", "", "提交成功");
	}

	private static JSONObject certification(String mobile) throws JSONException {
		JSONArray records = CloudServer.data.getJSONArray("certifications");
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).getString("mobile_phone").equals(mobile)) {
				return records.getJSONObject(i);
			}
		}
		return null;
	}

	// ---- packages ----

	/**
	 * The packages of mealType/payType for up to extensionAmount extensions: data = their prices, services = the
	 * terms (minutes, months) of the package type, the same for each. 0 found; 2 no such package; 1 bad request.
	 */
	private JSONObject meals(String payType, String mealType, String extensionAmount) throws JSONException {
		if (extensionAmount == null || !extensionAmount.matches("\\d+")) {
			return CloudServer.reply("1", new JSONArray(), "参数错误");
		}
		JSONArray meals = CloudServer.data.getJSONArray("meals");
		for (int i = 0; i < meals.length(); i++) {
			JSONObject meal = meals.getJSONObject(i);
			if (meal.getString("mealType").equals(mealType) && meal.getString("payType").equals(payType)) {
				JSONArray details = new JSONArray();
				JSONArray all = meal.getJSONArray("details");
				for (int j = 0; j < all.length(); j++) {
					if (all.getJSONObject(j).getInt("extensionAmount") <= Integer.parseInt(extensionAmount)) {
						details.put(all.getJSONObject(j));
					}
				}
				JSONObject reply = CloudServer.reply("0", details, "");
				reply.put("services", meal.getJSONArray("services"));
				return reply;
			}
		}
		return CloudServer.reply("2", new JSONArray(), "未查询到套餐信息");
	}

	// ---- shared ----

	private static long now() {
		return System.currentTimeMillis() + clockSkew;
	}

	private static JSONObject codes() throws JSONException {
		if (!CloudServer.data.has("identifying_codes")) {
			CloudServer.data.put("identifying_codes", new JSONObject());
		}
		return CloudServer.data.getJSONObject("identifying_codes");
	}

	/** The directory entries of mobile in every enterprise. */
	private static JSONArray companiesOf(String mobile) throws JSONException {
		JSONArray companies = new JSONArray();
		for (JSONObject staff : CloudServer.staffItems()) {
			if (staff.getString("enterprise_staff_mobile").equals(mobile)) {
				companies.put(staff);
			}
		}
		return companies;
	}

	/** Whether mobile has (had) a trial enterprise. */
	private static boolean experienced(String mobile) throws JSONException {
		JSONArray companies = companiesOf(mobile);
		for (int i = 0; i < companies.length(); i++) {
			String id = companies.getJSONObject(i).getString("enterprise_id");
			if ("1".equals(CloudServer.enterprise(id).getString("enterprise_staff_type"))) {
				return true;
			}
		}
		return false;
	}

	/** Whether phone is the number of a trial enterprise of mobile. */
	private static boolean trialNumberOf(String mobile, String phone) throws JSONException {
		JSONArray companies = companiesOf(mobile);
		for (int i = 0; i < companies.length(); i++) {
			JSONObject enterprise = CloudServer.enterprise(companies.getJSONObject(i).getString("enterprise_id"));
			if ("1".equals(enterprise.getString("enterprise_staff_type")) && phone.equals(enterprise.getString("enterprise_staff_erpext"))) {
				return true;
			}
		}
		return false;
	}

	/** Removes the number whose field is value from the free numbers of key; null if it is not among them. */
	private static JSONObject take(String key, String field, String value) throws JSONException {
		JSONArray free = CloudServer.data.getJSONArray(key);
		for (int i = 0; i < free.length(); i++) {
			if (free.getJSONObject(i).getString(field).equals(value)) {
				return (JSONObject) free.remove(i);
			}
		}
		return null;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private static String md5(String plain) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
