/*
 * Lets a user who has just registered by phone set a password, then steers them into login or
 * enterprise registration depending on what the server returns. Each network call runs on a worker
 * thread and posts a numbered message to the main-thread handler: 11-12 for setting the password,
 * 20-23 for the switchboard number list, 30-32 for registration, 100-105 for login. The handler
 * dismisses the current progress dialog and then shows an error, opens a picker activity, or moves
 * to the next request. Picker results come back through onActivityResult, which chooses the next
 * request by result code. A successful login writes the "mference" preferences, a row in the local
 * users table and a phone contact, configures the SIP client and opens MainActivity.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.LoginSelecetCompanyAdapter;
import com.synerex.phonecloudplatform.bean.ExperienceEnterpriseInfo;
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
 * 手机号注册后设置密码
 */
@SuppressLint("HandlerLeak")
public class RegisterByPhoneSetPasswordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The password field is read again by every later request, so the password is never kept in a
	 * field of its own.
	 */
	private EditText et_new;
	private EditText et_confirm;
	private Button btn_confirm;
	/**
	 * Both come from the launching intent's extras; mobile is sent with every later request.
	 */
	private String mobile;
	private String type;
	private Context context;
	/**
	 * Each request method replaces this dialog before starting its thread, and the handler
	 * dismisses whichever one is current.
	 */
	private ProgressDialog progressDialog;
	private SharedPreferences mprePreferences;
	/**
	 * Filled by setPassword when the server returns more than one enterprise, then handed to
	 * SelectCompanyActivity by message 101.
	 */
	private List<LoginCompanyInfo> companyInfos;
	private LoginSelecetCompanyAdapter adapter;
	private Dialog pop_company;
	private ImageView back_arrow;
	/**
	 * These three and username are assigned by getContent on a worker thread and read afterwards
	 * by saveuserinfo and by message 100.
	 */
	private String enterprise_staff_type;
	private String iconName;
	private String experiencedtime;
	private String username;
	/**
	 * Filled by getExperienceEnterpriseList and handed to SelectExperienceIdActivity by message
	 * 20.
	 */
	private List<ExperienceEnterpriseInfo> enterprises = new ArrayList<ExperienceEnterpriseInfo>();
	private Boolean israndom = false;
	/**
	 * Set by result codes 5 and 6; when result code 3 brings back a chosen number, it decides
	 * between registering that number directly and opening CompanyApproveActivity.
	 */
	private  boolean isformal = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password_set_new);

		et_new = (EditText) findViewById(R.id.et_new);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		back_arrow = (ImageView)findViewById(R.id.back_arrow);
		back_arrow.setOnClickListener(this);
		// A missing extra gives null here, and that null is passed on unchanged into request
		// parameters.
		mobile = getIntent().getStringExtra("mobile");
		type = getIntent().getStringExtra("type");

		context = this;
		companyInfos = new ArrayList<LoginCompanyInfo>();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so all message handling
	 * runs on the UI thread and may touch views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 11 means the server answered with a non-zero status; code 12 means the request
			// or the JSON parsing threw.
			case 11:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "密码设置失败", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// The chosen number comes back through onActivityResult with result code 3, carrying
			// enterpriseId and enterprisePhone.
			case 20:
				progressDialog.dismiss();
				Intent experienceIdIntent = new Intent(RegisterByPhoneSetPasswordActivity.this,SelectExperienceIdActivity.class);
				experienceIdIntent.putExtra("enterprises", (Serializable)enterprises);
				startActivityForResult(experienceIdIntent, 2);
				break;
			case 21:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "获取总机号列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 22:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "暂时没有可用总机号", Toast.LENGTH_SHORT).show();
				break;
			case 23:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 30:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "注册企业总机号失败", Toast.LENGTH_SHORT).show();
				break;
			case 31:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// Registration succeeded, so log in to the new enterprise with id 0, which makes
			// message 100 skip the welcome toast.
			case 32:
				progressDialog.dismiss();
				Bundle bundle = msg.getData();
				String enterprise_id = bundle.getString("enterprise_id");
				bundle.getString("enterprise_phone");
				loginin(enterprise_id,0);
				break;
			case 100:
				// Guarded because this case can be reached after the dialog field was reassigned,
				// and it may be null.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// arg1 is 1 only when loginin was called with id 1 (message 105, a single
				// enterprise); obj then holds the enterprise name.
				if (msg.arg1 == 1) {
					Toast.makeText(context, "提示：您在" + msg.obj + "企业账户创建成功，祝您使用愉快!", Toast.LENGTH_SHORT)
							.show();

				}
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) RegisterByPhoneSetPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
				imm.hideSoftInputFromWindow(RegisterByPhoneSetPasswordActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				}
				Intent intent = new Intent("loginsuccess");
				sendBroadcast(intent);  
				startService(new Intent(RegisterByPhoneSetPasswordActivity.this, MyCallStatusService.class));
				// Must run before Register, because it copies into the SIP client the extension
				// that getContent just saved.
				Registrationiphone();
				LinphoneDeveloper.instance().Register();
				
				// Staff type "1" starts the timeout service and also passes the expiry time on to
				// MainActivity.
				if("1".equals(enterprise_staff_type)){
				startService(new Intent(RegisterByPhoneSetPasswordActivity.this, ExperienceTimeoutService.class));
				}
				
				Intent mainIntent = new Intent(RegisterByPhoneSetPasswordActivity.this, MainActivity.class);
				mainIntent.putExtra("isshowcompany", "false");
				if("1".equals(enterprise_staff_type)){
					mainIntent.putExtra("timeout", experiencedtime);
				}
				startActivity(mainIntent);
				finish();

				break;
			// More than one enterprise: the selection screen returns result code 1 with a
			// companyid, which leads to selectcompanylogin.
			case 101:
				progressDialog.dismiss();
				Intent selectCompanyIntent = new Intent(RegisterByPhoneSetPasswordActivity.this,SelectCompanyActivity.class);
				selectCompanyIntent.putExtra("companyInfos",
						(Serializable) companyInfos);
				startActivityForResult(selectCompanyIntent, 0);
				break;
			// No enterprise id yet: the server message is stored as service_path_pic, and
			// RegisterSelectActivity later answers with result code 5, 6 or 7.
			case 102:
				progressDialog.dismiss();
				String service_path_pic = (String) msg.obj;
				mprePreferences = context.getSharedPreferences(
						"mference", Context.MODE_APPEND);
				SharedPreferences.Editor mEditor = mprePreferences.edit();
				mEditor.putString("service_path_pic", service_path_pic);
				mEditor.commit();
				Intent registerSelectIntent = new Intent(RegisterByPhoneSetPasswordActivity.this,RegisterSelectActivity.class);
				startActivityForResult(registerSelectIntent, 1);
				break;
			case 103:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(), "登录失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 104:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(getBaseContext(), "连接失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
				break;
			// Exactly one enterprise with an id: log in with id 1 so that the welcome toast names
			// the enterprise.
			case 105:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				String companyid = (String) msg.obj;
				loginin(companyid,1);
				break;
			}

		}
	};


	// 设置新密码
	private void setPassword(final String mobile, final String type,
			final String pass) {
		String setPasswordPath = getResources().getString(
				R.string.service_path)
				+ "/cloudClient/staff/setStaffPwd.do";
		// Shown on the main thread before the worker starts; every outcome of the worker posts a
		// code whose handler case dismisses it.
		progressDialog = ProgressDialog.show(RegisterByPhoneSetPasswordActivity.this,
				"提示", "正在设置密码...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", mobile);
				// Both fields carry the MD5 of the same text, because onClick has already checked
				// that the two inputs match.
				params.put("password", Md5Util.encryption(pass));
				params.put("confirmPwd", Md5Util.encryption(pass));
				params.put("type", type);
				try {
					String result = HttpClientUtils.post(setPasswordPath,
							params);
					Log.i("hdd", "设置密码返回" + result);
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// Read before the status check; if the key is missing, getString throws and
					// the catch posts 12.
					String service_path_pic = jobject.getString("message");
					if (status.equals("0")) {
						JSONArray array = jobject.getJSONArray("data");
						// An empty data array falls into the else branch, where getJSONObject(0)
						// throws, so the user sees the network-failure toast (12).
						if (array.length() > 1) {
							companyInfos.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								LoginCompanyInfo companyInfo = new LoginCompanyInfo();
								companyInfo.setEnterprise_name(jsonObject
										.getString("enterprise_name"));
								companyInfo.setEnterprise_id(jsonObject
										.getString("enterprise_id"));
								companyInfo.setExperienced(jsonObject.getString("experienced"));
								companyInfos.add(companyInfo);
							}

							handler.sendEmptyMessage(101);
						} else {							
							JSONObject jsonobject = array.getJSONObject(0);
							String eid = jsonobject.getString("enterprise_id");
							// org.json returns the text "null" for a JSON null, so
							// {"enterprise_id":null} gives "null" here and leads to message 102.
							if(!"null".equals(eid) && eid != null){
								Message message = new Message();
								message.obj = eid;
								message.what = 105;
								handler.sendMessage(message);
							}else{
								Message message = new Message();
								message.obj = service_path_pic;
								message.what = 102;
								handler.sendMessage(message);
							}
							
						}
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(12);
				}

			}
		}).start();
	}
	
	
	//获取体验企业列表
	private void getExperienceEnterpriseList(final Boolean formalEnterpriseFlg)
	{
		String getExperienceEnterprisePath = getResources()
				.getString(R.string.service_path)
				+ "/cloudClient/enterprise/getExperienceEnterpriseList.do";
		
		progressDialog = ProgressDialog
				.show(RegisterByPhoneSetPasswordActivity.this,
						"提示", "正在获取可用总机号...");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// When the flag is false, the parameter is left out altogether rather than sent as
				// "0".
				if(formalEnterpriseFlg){
					params.put("formalEnterpriseFlg", "1");
				}
				
				try {
					String result = HttpClientUtils.post(getExperienceEnterprisePath,params);
					Log.i("hdd", "获取体验总机号列表返回" + result);
					
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// Statuses "0", "1" and "2" map to 20, 21 and 22; any other status posts
					// nothing, so the progress dialog stays on screen.
					if (status.equals("0")) {
						// Cleared before refilling, so repeating the request replaces the list
						// instead of appending to it.
						enterprises.clear();
						JSONArray array=jobject.getJSONArray("data");
						for(int i=0;i<array.length();i++){
							JSONObject jsonObject = array.getJSONObject(i);
							ExperienceEnterpriseInfo enterprise = new ExperienceEnterpriseInfo();
							enterprise.setEnterprise_id(jsonObject.getString("enterprise_id"));
							enterprise.setEnterprise_phone(jsonObject.getString("enterprise_phone"));
							enterprises.add(enterprise);
						}
						handler.sendEmptyMessage(20);
					} else if(status.equals("1")){
						handler.sendEmptyMessage(21);
					} else if(status.equals("2")){
						handler.sendEmptyMessage(22);
					}					
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(23);
				}
				
			}
		}).start(); 				
	}
	
	//企业总机号注册请求
	private void RegisterRequest(final String enterpriseId)
	{
		String RegisterRequestPath = getResources()
				.getString(R.string.service_path)
				+ "/cloudClient/staff/registerEnterprise.do";
		
		progressDialog = ProgressDialog
				.show(RegisterByPhoneSetPasswordActivity.this,
						"提示", "正在注册企业总机...");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("mobile", mobile);
				// The password is read from the input field on this worker thread and hashed the
				// same way as in setPassword.
				params.put("password", Md5Util.encryption(et_new.getText().toString()));
				params.put("enterpriseId", enterpriseId);
				
				try {
					String result = HttpClientUtils.post(RegisterRequestPath,params);
					Log.i("hdd", "注册返回" + result);
					
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// On success, the id and phone are passed in a Bundle because the handler
					// reads them by key in case 32.
					if ("0".equals(status)) { 
						JSONObject enterpriseInfo=jobject.getJSONObject("data");
						String enterprise_id=enterpriseInfo.getString("enterprise_id");
						String enterprise_phone=enterpriseInfo.getString("enterprise_phone");
						
						Message message = new Message();
						message.what = 32;
						Bundle bundle = new Bundle();
						bundle.putString("enterprise_id", enterprise_id);
				        bundle.putString("enterprise_phone", enterprise_phone);
				        message.setData(bundle);
						handler.sendMessage(message);
						
					} else {
						handler.sendEmptyMessage(30);
					}					
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(31);
				}
				
			}
		}).start(); 				
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// The checks run in order (new length, confirm length, equality) and only the first
			// one that fails shows its toast; for example, "abc12" gives "新密码不能少于6位".
			if (et_new.getText().toString().length() >= 6) {
				if (et_confirm.getText().toString().length() >= 6) {
					if (et_new.getText().toString()
							.equals(et_confirm.getText().toString())) {
						setPassword(mobile, type, et_new.getText().toString());
					} else {
						Toast.makeText(getBaseContext(), "两次输入密码不同", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "确认密码不能少于6位", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getBaseContext(), "新密码不能少于6位", Toast.LENGTH_SHORT).show();
			}
			break;
			case R.id.back_arrow:
				finish();
				break;
		}

	}

	

	/**
	 * loginin passes false for ismulticompany and selectcompanylogin passes true; the password
	 * stored here is already MD5-hashed by the caller.
	 */
	public void SetUserInfo(String moblie, String password,boolean ismulticompany) {
		mprePreferences = context.getSharedPreferences(
				"mference", Context.MODE_APPEND);
		SharedPreferences.Editor mEditor = mprePreferences.edit();
		mEditor.putString("name", moblie);
		mEditor.putString("pass", password);
		mEditor.putBoolean("issavepass", true);
		mEditor.putBoolean("ismulticompany", ismulticompany);
		mEditor.commit();
	}

	/**
	 * Parses the login response entry at index id; every field is read with getString, so a
	 * missing key throws before the commit and nothing is saved, AddContacts and Setconfig don't
	 * run, and the exception is only logged.
	 */
	private void getContent(String result, int id) {
		try {

			if (result != null) {

				JSONObject jobject = new JSONObject(result);
				String service_path_pic = jobject.getString("message");
				JSONArray array = jobject.getJSONArray("data");
				JSONObject jsonObject = array.getJSONObject(id);
				String accessToken = jsonObject.getString("accessToken"); // token
				String extension = jsonObject
						.getString("enterprise_staff_extension"); // 手机绑定分机号
				username = jsonObject.getString("enterprise_staff_name");// 员工name
				String ename = jsonObject.getString("enterprise_name"); // 企业名称
				String eid = jsonObject.getString("enterprise_id"); // 企业id
				String pid = jsonObject.getString("enterprise_staff_id"); // 动态获取员工id
				String erpext = jsonObject.getString("enterprise_staff_erpext"); //erp分机号
				String subext = jsonObject.getString("enterprise_staff_subext");

				String deptment = jsonObject.getString("enterprise_staff_deptment");

				String iconphoto = jsonObject.getString("enterprise_staff_img");// 员工头像
				// These fields are assigned as they are read, so if a later read fails they may
				// keep values from this response.
				enterprise_staff_type = jsonObject.getString("enterprise_staff_type");//员工类型
				String experienced = jsonObject.getString("experienced");
				String timeout = jsonObject.getString("timeStamp");
				experiencedtime = jsonObject.getString("experienced_exp_time");//体验账号到期时间
				
				String im_username = jsonObject.getString("im_username");	
				String im_password = jsonObject.getString("im_password");
				//将图片名称分割
				if(!"null".equals(iconphoto)){
					iconName = StringIntercept(iconphoto) + ".JPG";
				}
				else{
					iconName = "null";
				}
								
				String call_type = jsonObject
						.getString("csas_enterprise_service_call_type");
				mprePreferences = context.getSharedPreferences(
						"mference", Context.MODE_APPEND);
				SharedPreferences.Editor mEditor = mprePreferences.edit();
				mEditor.putString("ename", ename);
				mEditor.putString("eid", eid);
				mEditor.putString("pid", pid);
				mEditor.putString("erpext", erpext);
				mEditor.putString("subext", subext);
				mEditor.putString("service_path_pic", service_path_pic);
				mEditor.putString("deptment", deptment);
				mEditor.putString("iconName", iconName);
				mEditor.putString("timeout", timeout);
				mEditor.putString("experiencedtime", experiencedtime);	
				mEditor.putString("experienced", experienced);	
				mEditor.putString("enterprise_staff_type", enterprise_staff_type);	
				mEditor.putString("call_type", call_type);
				mEditor.putString("im_username", im_username);
				mEditor.putString("im_password", im_password);
				mEditor.commit();

				// AddContacts works on its own thread, while Setconfig writes the token, extension
				// and name to the same preferences in a separate commit.
				AddContacts(ename,erpext);
				Setconfig(accessToken, extension, username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//动态添加通讯录(提供添加通讯录功能,将联系人名称写入分机端,如果添加过,则不再添加)
		public void AddContacts(final String companyname,final String companynum){
			
			// Only column 0 (display name) and column 2 (id) are read below.
			String[] PHONES_PROJECTION = { 
				    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
				    ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER, 
				    ContactsContract.CommonDataKinds.Phone._ID 
				}; 

			new Thread(new Runnable() {
				public void run() {
					try {

						ContentResolver resolver = context
								.getContentResolver();
						Cursor phoneCursor = resolver.query(
								ContactsContract.Contacts.CONTENT_URI,
								PHONES_PROJECTION, null, null, null);

						Boolean ishave = false;
						// Scans every contact; for those whose display name equals companyname,
						// each phone number has dashes and whitespace removed and is compared with
						// "021" followed by companynum.
						if (phoneCursor.moveToFirst()) {
							for (int i = 0; i < phoneCursor.getCount(); i++) {
								phoneCursor.moveToPosition(i);
											
								String contactName = phoneCursor.getString(0);
								String id = phoneCursor.getString(2); 
								if (contactName != null  && contactName.equals(companyname)) {

									Cursor phones = resolver
											.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
													new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
													ContactsContract.CommonDataKinds.Phone.CONTACT_ID
															+ " = ?",
													new String[] { id }, null);
					
									if (phones.moveToFirst()) {
										for (int j = 0; j < phones.getCount(); j++) {
											phones.moveToPosition(j);
											String phoneNumber = phones.getString(0);
											// Example: "021 1234-5" becomes "02112345", which
											// matches when companynum is "12345".
											phoneNumber = phoneNumber.replaceAll("-","").replaceAll("\\s", "");
											
											if (phoneNumber.equals("021"+companynum)) {
												ishave = true;
											}
										}
									}
									phones.close();
								}
							}
						}
						phoneCursor.close();
						
						// When no match is found, a raw contact is inserted first, and its id
						// links the name row and the phone row inserted after it.
						if(!ishave){

							Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
							ContentValues values = new ContentValues();
							long contactId = ContentUris.parseId(resolver.insert(uri, values));
							uri = Uri.parse("content://com.android.contacts/data");
							values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
							// 添加姓名
							values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
							values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, companyname);
							resolver.insert(uri, values);
							// Cleared so the name columns don't carry into the phone row;
							// RAW_CONTACT_ID is therefore put again.
							values.clear();
							 
							// 添加电话
							values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
							values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
							// 添加工作号码
							values.put(ContactsContract.CommonDataKinds.Phone.TYPE, "3");        
							values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "021"+companynum);
							resolver.insert(uri, values);
						}
						
				       
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).start();
			
		}

	/**
	 * Returns the text between the first "_" and the first "."; with no "_" it starts at 0, and
	 * with no "." substring throws, which getContent catches.
	 */
	private String StringIntercept(String str){
		//将图片名称分割
		int start = str.indexOf("_")+1;
		int end = str.indexOf(".");
		return str.substring(start, end);
	}
	
	/**
	 * The extension stored here is what Registrationiphone reads back before SIP registration.
	 */
	public void Setconfig(String accessToken, String extension,
			String username) {
		mprePreferences = context.getSharedPreferences(
				"mference", Context.MODE_APPEND);
		SharedPreferences.Editor mEditor = mprePreferences.edit();
		mEditor.putString("accessToken", accessToken);
		mEditor.putString("extension", extension);
		mEditor.putString("username", username);
		mEditor.commit();
	}

	/**
	 * Upsert keyed by mobile: the row is updated if the query finds one, otherwise a new row is
	 * inserted.
	 */
	private void saveuserinfo(String mobile, String password, String md5PAs,String iconname,String name) {

		SQLiteDatabase db = CompanyInfoDbHelper.Instance(context);
		Cursor c = db.rawQuery("select * from users where mobile=?",
				new String[] { mobile });

		ContentValues cv = new ContentValues();
		cv.put("mobile", mobile);
		// Stores the length of the plain password followed by its MD5 string; for an 8-character
		// password this is "8" plus the hash.
		cv.put("password", password.length() + md5PAs);
		cv.put("iconname", iconname);
		cv.put("name", name);
		// Milliseconds since the epoch at the time of saving.
		cv.put("lasttime", new Date().getTime());
		if (c.moveToFirst()) {
			db.update("users", cv, "mobile=?", new String[] { mobile });
		} else {
			db.insert("users", null, cv);
		}
		
		c.close();
		db.close();
	}

	public void Registrationiphone() {
		mprePreferences = context.getSharedPreferences(
				"mference", Context.MODE_APPEND);
		// Defaults to an empty string if Setconfig has not stored an extension.
		String etension = mprePreferences.getString("extension", "");
		
		LinphoneDeveloper.instance().setAccout(etension);
		LinphoneDeveloper.instance().setPassWord(getString(R.string.sip_password));
		LinphoneDeveloper.instance().setDomain("203.0.113.21");
		// Goes through StringToInt, which turns "5040" into 5040 and would give 0 for text that
		// can't be parsed.
		LinphoneDeveloper.instance().setServerPort(StringToInt("5040"));
		
	}

	/**
	 * id only affects the toast: 0 means no welcome message, and 1 means show the enterprise name.
	 */
	private void loginin(final String companyid,final int id) {
		progressDialog = ProgressDialog.show(context,
				"提示", "正在登录...");
		new Thread() {
			@Override
			public void run() {

				try {
					String loginPath = getResources().getString(
							R.string.service_path)
							+ "/cloudClient/staff/multiLogin.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mobile);
					params.put("password", Md5Util.encryption(et_new.getText().toString()));
					params.put("enterpriseId", companyid);
					String result = HttpClientUtils.post(loginPath, params);
					Log.i("hdd", "选择企业登录返回值");
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// Both "0" and "-2" count as a successful login.
					if (status != null
							&& ("0".equals(status) || "-2".equals(status))) {
						JSONArray jsonArray = jobject.getJSONArray("data");
						// The first entry supplies the enterprise name used in the welcome toast.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						SetUserInfo(mobile,Md5Util.encryption(et_new.getText().toString()),false);
						// getContent catches its own errors, so message 100 is still posted even
						// if parsing or saving failed there.
						getContent(result, 0);
						// Must follow getContent, which sets the iconName and username passed
						// here.
						saveuserinfo(mobile, et_new.getText().toString(),
								Md5Util.encryption(et_new.getText().toString()), iconName,username);
						Message message = new Message();
						message.what = 100;
						if(id == 0)
						{
							message.arg1 = 0;
						}else{
							message.arg1 = 1;
						message.obj = jsonObject.getString("enterprise_name");
						}
						handler.sendMessage(message);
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
	 * Returns 0 for null or text that can't be parsed instead of throwing.
	 */
	public int StringToInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
			i = 0;
		}
		return i;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch is by resultCode, not requestCode: 1 comes from the company list, 3 from the
		// number picker, and 5, 6 and 7 from RegisterSelectActivity.
		if(resultCode == 1)
		{
			if(data!=null){
			String companyid = data.getStringExtra("companyid");					
			selectcompanylogin(companyid);
			}
		}
		else if(resultCode == 3)
		{
		   if(data!=null){
			   String enterpriseId = data.getStringExtra("enterpriseId");
			   String enterprisePhone = data.getStringExtra("enterprisePhone");
					// isformal was set when result code 5 or 6 started the list request, so it
					// reflects which kind of enterprise the user picked.
					if(!isformal)
					{
						RegisterRequest(enterpriseId);
					}else{
						Intent approveIntent = new Intent(RegisterByPhoneSetPasswordActivity.this,  CompanyApproveActivity.class);
						approveIntent.putExtra("enterprise_phone", enterprisePhone);
						approveIntent.putExtra("register_mobile", mobile);
						startActivity(approveIntent);
						finish();
					}
		   }
		}else if(resultCode == 5){//正式企业
			getExperienceEnterpriseList(true);
			// Set after the request starts, which is harmless because the flag is only read when
			// result code 3 arrives later.
			isformal = true;
		} else if(resultCode == 6){//标准体验企业
			getExperienceEnterpriseList(false);
			isformal = false;
		}else if(resultCode == 7){//关闭
			finish();				
		}
	}
	
	//联网获取选择企业信息
	private void selectcompanylogin(final String companyid){
		// Same request and success rule as loginin, but it records ismulticompany as true and
		// always sends arg1 0, so no welcome toast is shown.
		progressDialog = ProgressDialog.show(context,
				"提示", "正在登录...");
		new Thread() {
			@Override
			public void run() {

				try {
					String loginPath = getResources().getString(
							R.string.service_path)
							+ "/cloudClient/staff/multiLogin.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mobile);
					params.put("password", Md5Util.encryption(et_new.getText().toString()));
					params.put("enterpriseId", companyid);
					String result = HttpClientUtils.post(loginPath, params);
					Log.i("hdd", "选择企业登录返回值");
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					if (status != null
							&& ("0".equals(status) || "-2".equals(status))) {
						SetUserInfo(mobile,Md5Util.encryption(et_new.getText().toString()),true);
						getContent(result, 0);
						saveuserinfo(mobile, et_new.getText().toString(),
								Md5Util.encryption(et_new.getText().toString()), iconName,username);
						Message message = new Message();
						message.what = 100;
						message.arg1 = 0;
						handler.sendMessage(message);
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
}
