/*
 * Signs a user in by mobile and MD5 password, remembers the account locally, and starts the
 * calling and main screens. onClick validates the fields and picks the hash. loginin then posts
 * the hash on a worker thread and turns the server status into a handler message. On the main
 * thread, the handler shows an error, opens company selection or the expired-trial screen, or
 * completes the login. On success, the session fields are written to the "mference" preferences
 * and the users table before message 0 is sent.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.FreeTrialActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.LoginCompanyInfo;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.service.ExperienceTimeoutService;
import com.synerex.phonecloudplatform.service.MyCallStatusService;
import com.synerex.phonecloudplatform.utils.Md5Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneDeveloper;

/*
 * 登录界面
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_mobile;
	private EditText et_password;
	private ImageView iv_savepassword;
	private Context context;
	private ProgressDialog progressDialog;
	private SharedPreferences mprePreferences;
	private List<LoginCompanyInfo> companyInfos = new ArrayList<LoginCompanyInfo>();
	/**
	 * Starts checked and is flipped by the remember-password icon; saveuserinfo uses it to decide
	 * whether the account row is kept.
	 */
	private boolean issavepass = true;
	private String mobile;
	private String md5Pass;
	/**
	 * Format is the typed length followed by the 32-character MD5; for example, a six-character
	 * password is stored as "6" plus the hash, 33 characters in all.
	 */
	private String savedPass;// 记住的密码：位数+md5
	private String enterprise_staff_type;
	private String experiencedtime;
	private String erpext;
	private LoginSuccessReceiver loginSuccessReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_password = (EditText) findViewById(R.id.password);
		iv_savepassword = (ImageView) findViewById(R.id.iv_savepassword);
		iv_savepassword.setOnClickListener(this);
		((Button) findViewById(R.id.bt_login)).setOnClickListener(this);
		((TextView) findViewById(R.id.bt_register)).setOnClickListener(this);
		((TextView) findViewById(R.id.btn_experience)).setOnClickListener(this);
		showSavedUser();
		// 手机号注册登录成功后关闭登录界面
		loginSuccessReceiver = new LoginSuccessReceiver();
		registerReceiver(loginSuccessReceiver, new IntentFilter("loginsuccess"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginSuccessReceiver);
	}

	// 显示上次记住的账号
	private void showSavedUser() {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(context);
		// Sorted by newest lasttime first, so the most recently saved account is prefilled.
		Cursor c = db.rawQuery("select mobile,password from users order by lasttime desc", null);
		if (c.moveToFirst()) {
			et_mobile.setText(c.getString(0));
			savedPass = c.getString(1);
			// Everything before the last 32 characters is the length prefix; for "6" plus the hash
			// this is 6, so the field shows six asterisks, not the real password.
			int length = Integer.parseInt(savedPass.substring(0, savedPass.length() - 32));
			et_password.setText(new String(new char[length]).replace('\0', '*'));
		}
		c.close();
		db.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			mobile = et_mobile.getText().toString().trim();
			String pass = et_password.getText().toString();
			if (mobile.length() == 0) {
				Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else if (pass.length() == 0) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else {
				// 未修改记住的密码时使用保存的md5
				if (savedPass != null && pass.replace("*", "").length() == 0) {
					// A field holding only asterisks means the remembered password was not
					// retyped, so the stored hash is reused; anything else is hashed fresh.
					md5Pass = savedPass.substring(savedPass.length() - 32);
				} else {
					md5Pass = Md5Util.encryption(pass);
				}
				// An empty company id marks a first attempt; SetUserInfo later treats a non-empty
				// id as a login chosen from several companies.
				loginin("");
			}
			break;
		case R.id.iv_savepassword:
			issavepass = !issavepass;
			iv_savepassword.setImageResource(issavepass ? R.drawable.check_true : R.drawable.check_false);
			break;
		case R.id.bt_register:
			startActivity(new Intent(context, RegisterByPhoneActivity.class));
			break;
		case R.id.btn_experience:
			startActivity(new Intent(context, FreeTrialActivity.class));
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog before acting.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// Registrationiphone reads the extension that getContent committed before message 0
			// was sent, so it depends on that save having run first.
			case 0:
				// 登录成功：配置IP电话并注册
				Registrationiphone();
				startService(new Intent(context, MyCallStatusService.class));
				LinphoneDeveloper.instance().Register();
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("isshowcompany", "false");
				// Staff type "1" also starts the experience timeout service and passes the expiry
				// time to the main screen.
				if ("1".equals(enterprise_staff_type)) {
					startService(new Intent(context, ExperienceTimeoutService.class));
					intent.putExtra("timeout", experiencedtime);
				}
				startActivity(intent);
				finish();
				break;
			case 1:
				Toast.makeText(context, "账号或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "用户已注销", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "体验时间已到", Toast.LENGTH_SHORT).show();
				break;
			// Opened with request code 1; its result comes back through onActivityResult.
			case 4:
				// 体验企业总机号已过期
				startActivityForResult(new Intent(context, ExperienceTimeoutActivity.class), 1);
				break;
			case 101:
				// 多个企业，选择企业登录
				Intent selectIntent = new Intent(context, SelectCompanyActivity.class);
				selectIntent.putExtra("companyInfos", (Serializable) companyInfos);
				// onActivityResult retries the login when it receives result code 1 with a
				// companyid extra.
				startActivityForResult(selectIntent, 0);
				break;
			case 103:
				Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 104:
				Toast.makeText(context, "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 carries a chosen company and logs in again for it; result code 7 opens
		// certification with the switchboard number saved from the expired-trial reply.
		if (resultCode == 1 && data != null) {
			loginin(data.getStringExtra("companyid"));
		} else if (resultCode == 7) {
			// 认证
			Intent intent = new Intent(context, CompanyApproveActivity.class);
			intent.putExtra("enterprise_phone", erpext);
			intent.putExtra("register_mobile", mobile);
			startActivity(intent);
		}
	}

	private void loginin(final String companyid) {
		progressDialog = ProgressDialog.show(context, "提示", "正在登录...");
		new Thread() {
			@Override
			public void run() {
				try {
					String loginPath = getResources().getString(R.string.service_path) + "/cloudClient/staff/multiLogin.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mobile);
					params.put("password", md5Pass);
					params.put("enterpriseId", companyid);
					String result = HttpClientUtils.post(loginPath, params);
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					Log.i("hdd", "登录返回值" + status);
					// Statuses "0" and "-2" both carry a data array of the user's companies.
					if ("0".equals(status) || "-2".equals(status)) {
						JSONArray array = jobject.getJSONArray("data");
						// With more than one entry, the list is rebuilt and the user picks a
						// company; the chosen id comes back through onActivityResult.
						if (array.length() > 1) {
							companyInfos.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								LoginCompanyInfo companyInfo = new LoginCompanyInfo();
								companyInfo.setEnterprise_name(jsonObject.getString("enterprise_name"));
								companyInfo.setEnterprise_id(jsonObject.getString("enterprise_id"));
								companyInfo.setExperienced(jsonObject.getString("experienced"));
								companyInfos.add(companyInfo);
							}
							handler.sendEmptyMessage(101);
						} else if ("4".equals(array.getJSONObject(0).getString("status"))
								&& "1".equals(array.getJSONObject(0).getString("enterprise_staff_type"))) {
							// A single entry with status "4" and staff type "1" is the
							// expired-trial case; erpext is kept for the certification screen.
							erpext = array.getJSONObject(0).getString("enterprise_staff_erpext");
							handler.sendEmptyMessage(4);
						} else {
							// Both saves run here on the worker thread before message 0, so the
							// handler finds the session data in place.
							SetUserInfo(companyid.length() > 0);
							getContent(jobject, array.getJSONObject(0));
							handler.sendEmptyMessage(0);
						}
					} else if ("1".equals(status) || "2".equals(status) || "3".equals(status)) {
						// Statuses 1, 2 and 3 map to handler messages of the same number; any
						// other status becomes 103, and any exception, including a missing JSON
						// field, becomes 104.
						handler.sendEmptyMessage(Integer.parseInt(status));
					} else {
						handler.sendEmptyMessage(103);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(104);
				}
			}
		}.start();
	}

	/**
	 * Stores the account name, the hash, the remember flag and whether the session came from
	 * company selection; commit writes synchronously on the calling thread, here the login worker.
	 */
	public void SetUserInfo(boolean ismulticompany) {
		mprePreferences = context.getSharedPreferences("mference", Context.MODE_APPEND);
		SharedPreferences.Editor mEditor = mprePreferences.edit();
		mEditor.putString("name", mobile);
		mEditor.putString("pass", md5Pass);
		mEditor.putBoolean("issavepass", issavepass);
		mEditor.putBoolean("ismulticompany", ismulticompany);
		mEditor.commit();
	}

	// 解析登录返回的数据
	private void getContent(JSONObject jobject, JSONObject jsonObject) throws Exception {
		String iconphoto = jsonObject.getString("enterprise_staff_img");// 员工头像
		// Keeps the text between the first underscore and the first dot and appends .JPG, so
		// "x_123.jpg" becomes "123.JPG"; the literal "null" is kept as the no-picture marker that
		// PersonalInformationActivity checks.
		String iconName = "null".equals(iconphoto) ? "null" : iconphoto.substring(iconphoto.indexOf("_") + 1, iconphoto.indexOf(".")) + ".JPG";
		String username = jsonObject.getString("enterprise_staff_name");
		enterprise_staff_type = jsonObject.getString("enterprise_staff_type");// 员工类型
		experiencedtime = jsonObject.getString("experienced_exp_time");// 体验账号到期时间
		mprePreferences = context.getSharedPreferences("mference", Context.MODE_APPEND);
		SharedPreferences.Editor mEditor = mprePreferences.edit();
		mEditor.putString("accessToken", jsonObject.getString("accessToken"));
		mEditor.putString("extension", jsonObject.getString("enterprise_staff_extension"));
		mEditor.putString("username", username);
		mEditor.putString("ename", jsonObject.getString("enterprise_name"));
		mEditor.putString("eid", jsonObject.getString("enterprise_id"));
		mEditor.putString("pid", jsonObject.getString("enterprise_staff_id"));
		mEditor.putString("erpext", jsonObject.getString("enterprise_staff_erpext"));
		mEditor.putString("subext", jsonObject.getString("enterprise_staff_subext"));
		// The picture service path comes from the response-level message field, not from the staff
		// entry.
		mEditor.putString("service_path_pic", jobject.getString("message"));
		mEditor.putString("deptment", jsonObject.getString("enterprise_staff_deptment"));
		mEditor.putString("iconName", iconName);
		mEditor.putString("timeout", jsonObject.getString("timeStamp"));
		mEditor.putString("experiencedtime", experiencedtime);
		mEditor.putString("experienced", jsonObject.getString("experienced"));
		mEditor.putString("enterprise_staff_type", enterprise_staff_type);
		mEditor.putString("call_type", jsonObject.getString("csas_enterprise_service_call_type"));
		mEditor.putString("im_username", jsonObject.getString("im_username"));
		mEditor.putString("im_password", jsonObject.getString("im_password"));
		mEditor.commit();
		saveuserinfo(iconName, username);
	}

	// 记住密码时保存账号，否则删除
	private void saveuserinfo(String iconname, String name) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(context);
		// Deleting first keeps at most one row per mobile; with remember-password off, the account
		// is simply removed.
		db.delete("users", "mobile=?", new String[] { mobile });
		if (issavepass) {
			ContentValues cv = new ContentValues();
			cv.put("mobile", mobile);
			// Stores the length of the text in the field plus the hash; when the saved hash was
			// reused, the field holds the asterisks, so the original length carries over.
			cv.put("password", et_password.getText().length() + md5Pass);
			cv.put("iconname", iconname);
			cv.put("name", name);
			cv.put("lasttime", new Date().getTime());
			db.insert("users", null, cv);
		}
		db.close();
	}

	/**
	 * 配置IP电话账号
	 */
	public void Registrationiphone() {
		mprePreferences = context.getSharedPreferences("mference", Context.MODE_APPEND);
		// Uses the extension saved by getContent, or an empty string if it was never saved.
		LinphoneDeveloper.instance().setAccout(mprePreferences.getString("extension", ""));
		LinphoneDeveloper.instance().setPassWord(getString(R.string.sip_password));
		LinphoneDeveloper.instance().setDomain("203.0.113.21");
		LinphoneDeveloper.instance().setServerPort(5040);
	}

	/**
	 * Closes this screen when a "loginsuccess" broadcast arrives; it is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private class LoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
