/*
 * Runs the settings tab's "more" screen: it shows the logged-in user's name, short extension and
 * avatar from the "mference" preferences, and opens the password, update, share, feedback, help,
 * about and profile screens. Three flows run a request on a background thread and post a result
 * code to the handler, which does all dialog, view and activity work: switching company,
 * registering a trial company number, and logging out. Switching company and logging out both wipe
 * the stored preferences, avatar folders and company table, then either rebuild the session from
 * the server reply or return to the login screen. After a switch, the SIP account is re-registered
 * from the freshly stored extension.
 */
package com.synerex.phonecloudplatform.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.FeedbackActivity;
import com.synerex.phonecloudplatform.HelpFeedbackActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.ShareActivity;
import com.synerex.phonecloudplatform.activity.SelectCompanyActivity;
import com.synerex.phonecloudplatform.activity.ChangePasswordActivity;
import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.activity.MoreAboutActivity;
import com.synerex.phonecloudplatform.activity.PersonalInformationActivity;
import com.synerex.phonecloudplatform.activity.SelectExperienceIdActivity;
import com.synerex.phonecloudplatform.bean.ExperienceEnterpriseInfo;
import com.synerex.phonecloudplatform.bean.LoginCompanyInfo;
import com.synerex.phonecloudplatform.data.transfer.LoginOutDialog;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.service.ExperienceTimeoutService;
import com.synerex.phonecloudplatform.service.MobileAcountStatusService;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.synerex.phonecloudplatform.utils.UpdateManager;
import com.synerex.phonecloudplatform.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneDeveloper;

/**
 * Also implements the logout dialog's listener interface, although the dialog shown by OutDialog
 * is given its own anonymous listener instead of this fragment.
 */
public class MoreFragment extends Fragment implements LoginOutDialog.LeaveLoginOutDialogListener{
	/**
	 * Result codes posted by the worker threads and consumed by handler; the switch-company
	 * request maps server status "1", "2" and "3" to ERROR, NOTEXIST and TIMEOUT, and any other
	 * non-success status to LOGINERROR.
	 */
	protected static final int SUCCESS = 0;//切换企业成功
	protected static final int ERROR = 1;
	protected static final int NOTEXIST = 2;//该账号不存在
	protected static final int TIMEOUT = 3;//请求超时
	protected static final int LOGINERROR = 4;
	protected static final int FAILURE = 5;//登录失败
	protected static final int ONLYONE = 6;//只有一个企业
	protected static final int NET_ERROR = 7;//登出,判断网络
	protected static final int EXIT_SUCCESS = 8;//登出成功
	protected static final int EXIT_FAILURE = 9;//登出失败
	/**
	 * Posted by changecompany when the server lists more than one company, which opens the company
	 * picker.
	 */
	protected static final int MORECOMPANY = -2;
	/**
	 * Posted by changetocompany when the chosen company's first data entry has status "4" and
	 * staff type "1".
	 */
	protected static final int COMPANYINVALID = 404;
	private View moreView;
	private String username;
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@SuppressLint("SdCardPath")
	private static String loadpath;
	private SharedPreferences mPreferences;
	private Boolean israndom = false;
	private String iconName;
	private String token;
	@SuppressLint("SdCardPath") 
	private static String picpath;
	private ProgressDialog progressDialog;//进度显示
	private LoginOutDialog loginOutDialog;
	private RelativeLayout personalInformation;//个人信息
	private RelativeLayout changepassword;//修改密码
	private RelativeLayout checkUpdate;//检测更新
	private RelativeLayout rlShare;//分享
	private RelativeLayout rFeedback;//反馈
	private RelativeLayout helpFeedback;//帮助与反馈
	private RelativeLayout more_about;//关于
	private TextView tv_name;
	private TextView tv_numble;
	private ImageView img_head;
	private Button logOut;//注销
	private String name;
	private String pass;
	private String e_id;
	/**
	 * Copy of the "experienced" preference; "1" hides the trial-registration row in initData.
	 */
	private String experienced;
	/**
	 * Trial duration text from the last switch reply; the SUCCESS case parses it as an int of
	 * seconds.
	 */
	private String experiencedtime;
	private RelativeLayout rl_change_company;//切换企业
	private RelativeLayout rl_regist_company;//体验企业注册
	private View v_line; 
	private View v_line_regist;
	/**
	 * Read in initData and written back by clearData and SetUserInfo, so the save-password choice
	 * survives a full preference wipe.
	 */
	private boolean issavepass;
	private boolean ismulticompany;
	/**
	 * Filled by getcompanyinfo and changecompany from the multiLogin reply; read by the
	 * MORECOMPANY and 40 cases of handler; replaced by a new empty list whenever initData runs.
	 */
	private List<LoginCompanyInfo> companyInfos;
	private List<ExperienceEnterpriseInfo> enterprises;
	/**
	 * Set by getContent from "enterprise_staff_type"; the SUCCESS case starts the trial timeout
	 * service only when it is "1".
	 */
	private String enterprise_staff_type;//判断是否为体验登录
	private static final String PHOTO_FILE_NAME = "temp_photo.JPG";
	//对View点击事件做统一处理
	private View.OnClickListener mlistener=new View.OnClickListener() {
		// A single intent field is reused by every navigation case; each case overwrites it before
		// calling startActivity.
		private Intent intent;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_password://修改密码
				intent=new Intent(mContext,ChangePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_check_update://检测更新
				UpdateManager updateManager = new UpdateManager(mContext);
				// The stored check result decides the reaction: 0 shows an up-to-date toast, 1
				// opens the new-version dialog with the stored "updatecontent" text, and 2 shows a
				// failure toast. A missing key reads as 3, which matches no branch, so the click
				// then does nothing.
				int hasupdate = mPreferences.getInt("hasupdate", 3);
				if (hasupdate == 0) {
					// 表示已经检测更新完毕，没有新的版本，当前是最新版本
					Toast.makeText(mContext, "当前已是最新版本！", Toast.LENGTH_SHORT)
							.show();
				} else if (hasupdate == 1) {
					// 有新的版本更新，显示更新窗口，进行提示
					updateManager.shownewversiondialog(mPreferences.getString("updatecontent",""));

				} else if (hasupdate == 2) {
					// 检查更新失败
					Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_share://分享
				intent=new Intent(mContext,ShareActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_feedback://反馈
				intent=new Intent(mContext,FeedbackActivity.class);
				startActivity(intent);
				break;
				
			case R.id.rl_help_feedback://帮助与反馈
				intent=new Intent(mContext,HelpFeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_about://关于
				intent=new Intent(mContext,MoreAboutActivity.class);
				startActivity(intent);
				break;
			// Disables the row until the handler reports a result, which keeps the user from
			// starting a second concurrent lookup.
			case R.id.rl_change_company://切换企业
				changecompany();
				break;
				
			case R.id.rl_regist_company://注册企业总机号
				getcompanyinfo();
				break;
				
			// Opens a confirmation dialog; the exit request is sent only when its OK button is
			// pressed.
			case R.id.tv_log_out://注销
				OutDialog();
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Every background request in this class reports back here by message code, so toasts,
	 * dialogs, view changes and activity starts run on the handler's looper thread. Each
	 * company-switch outcome re-enables rl_change_company; codes 40 to 42 re-enable
	 * rl_regist_company. The LoginActivity intent is built for every message but is used only by
	 * the three logout outcomes.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			switch (msg.what) {
			// Passes the parsed company list to the picker. Its reply comes back to
			// onActivityResult with request code 0, and a result code of 1 carries the chosen
			// "companyid".
			case MORECOMPANY:
				rl_change_company.setEnabled(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Intent selectCompany = new Intent(getActivity(), SelectCompanyActivity.class);
				selectCompany.putExtra("companyInfos", (Serializable) companyInfos);
				startActivityForResult(selectCompany, 0);
				break;
			// Reached only after changetocompany has already wiped and rewritten the preferences
			// on the worker thread, so every value read from here on belongs to the new company.
			case SUCCESS:
				rl_change_company.setEnabled(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The old SIP registration is dropped first so that Registrationiphone can load
				// the new extension. A failure here is only printed, which lets the rest of the
				// switch continue.
				try {
					// 注销
					LinphoneDeveloper.instance().UnRegister();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reads the "extension" preference that Setconfig stored during getContent, so it
				// must run after that write.
				Registrationiphone();
				// Re-reads the refreshed preferences into the name, short-number and avatar views,
				// and resets the company lists.
				initData();
				// Broadcast so that other components listening for this action learn that the
				// company has changed.
				mContext.sendBroadcast(new Intent("com.synerex.phonecloudplatform.companychanged"));//通知企业已切换
				// A trial login starts the timeout service and broadcasts the remaining time. A
				// normal login stops that service in case a previous trial left it running.
				if ("1".equals(enterprise_staff_type)) {
					mContext.startService(new Intent(mContext,
							ExperienceTimeoutService.class));
					try {
						Intent intent1 = new Intent("com.synerex.phonecloudplatform.timeout");
						// If experiencedtime is not a number, for example the text "null",
						// parseInt throws and the timeout broadcast is skipped while the service
						// stays started.
						int timeout = Integer.parseInt(experiencedtime);
						intent1.putExtra("timeout", Utils.secToTime(timeout));
						mContext.sendBroadcast(intent1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						mContext.stopService(new Intent(mContext,
								ExperienceTimeoutService.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case NOTEXIST:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				rl_change_company.setEnabled(true);
				break;

			case TIMEOUT:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				rl_change_company.setEnabled(true);
				break;

			case LOGINERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				rl_change_company.setEnabled(true);
				break;

			// The three logout outcomes, success, server failure and network error, all clear
			// local data, drop SIP registration, stop both services and return to the login
			// screen. The user is therefore logged out locally even when the server call fails.
			case EXIT_SUCCESS:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Clears local state before the activity finishes, so the login screen starts with
				// only the issavepass flag kept.
				clearData();
				try {
					// 注销
					LinphoneDeveloper.instance().UnRegister();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mContext.stopService(new Intent(mContext,
						ExperienceTimeoutService.class));
				mContext.stopService(new Intent(mContext,MobileAcountStatusService.class));
				startActivity(intent);
				getActivity().finish();
				break;
			// Thrown exceptions in changecompany or changetocompany, including a network failure
			// or an unparseable reply, arrive here.
			case FAILURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				rl_change_company.setEnabled(true);
				break;
				
			case NET_ERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				clearData();
				try {
					// 注销
					LinphoneDeveloper.instance().UnRegister();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mContext.stopService(new Intent(mContext,
						ExperienceTimeoutService.class));
				mContext.stopService(new Intent(mContext,MobileAcountStatusService.class));
				startActivity(intent);
				getActivity().finish();
				break;
				
			case EXIT_FAILURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				clearData();
				try {
					// 注销
					LinphoneDeveloper.instance().UnRegister();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mContext.stopService(new Intent(mContext,
						ExperienceTimeoutService.class));
				mContext.stopService(new Intent(mContext,MobileAcountStatusService.class));
				startActivity(intent);
				getActivity().finish();
				break;
				
			case ERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				rl_change_company.setEnabled(true);
				break;
			// Posted when the company lookup returns zero or one entry, so there is nothing to
			// switch to.
			case ONLYONE:
				rl_change_company.setEnabled(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "当前用户只有一个企业，请检查！", Toast.LENGTH_SHORT)
						.show();
				break;
			case COMPANYINVALID://体验企业总机号已过期
				rl_change_company.setEnabled(true);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mContext, "体验企业总机号已过期，如有需求请联系客服!", Toast.LENGTH_SHORT)
						.show();
				break;
				
			// Codes 20 to 22 come from getExperienceEnterpriseList. On success, the picker's reply
			// returns with request code 2, and a result code of 3 carries "enterpriseId" into
			// RegisterRequest.
			case 20://获取可体验总机号列表成功
				progressDialog.dismiss();
				Intent selectExperienceId=new Intent(getActivity(),SelectExperienceIdActivity.class);
				selectExperienceId.putExtra("enterprises", (Serializable)enterprises);
				startActivityForResult(selectExperienceId, 2);
				break;
			case 21://获取可体验总机号列表失败
				progressDialog.dismiss();
				Toast.makeText(mContext, "获取总机号列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 22://连接失败
				progressDialog.dismiss();
				Toast.makeText(mContext, "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
				
			// Codes 30 to 32 come from RegisterRequest; 32 means the server answered status "0".
			case 30://注册企业总机号失败
				progressDialog.dismiss();
				Toast.makeText(mContext, "注册企业总机号失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 31://连接失败
				progressDialog.dismiss();
				Toast.makeText(mContext, "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			
			// After a trial number is registered, the switch-company row is shown and the
			// registration row hidden, without re-reading preferences.
			case 32:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				rl_change_company.setVisibility(View.VISIBLE);//切换企业
				v_line.setVisibility(View.VISIBLE);
				rl_regist_company.setVisibility(View.GONE);//体验企业注册
				v_line_regist.setVisibility(View.GONE);
				progressDialog.dismiss();
				Toast.makeText(mContext, "企业总机号注册成功", Toast.LENGTH_SHORT).show();
				break;
				
			// Codes 40 to 42 come from getcompanyinfo; 40 means the multiLogin reply held at least
			// one company.
			case 40://企业注册体验总机号列表
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				rl_regist_company.setEnabled(true);
				// Only the first company's "experienced" flag is checked. Unless it is "1", the
				// list of available trial numbers is fetched next.
				if (!"1".equals(companyInfos.get(0).getExperienced())) {//未体验过
					getExperienceEnterpriseList();
				}else {
					Toast.makeText(mContext, "您已体验过，不可再次申请", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 41://获取体验状态失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				rl_regist_company.setEnabled(true);
				Toast.makeText(mContext, "获取体验状态失败", Toast.LENGTH_SHORT).show();
				break;
				
			case 42://连接失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				rl_regist_company.setEnabled(true);
				Toast.makeText(mContext, "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		};
		
	};
	
	
	/**
	 * initView must run before initData, because initData sets the visibility and text of views
	 * that initView looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext=getActivity();
		moreView=inflater.inflate(R.layout.bottom_more_fagment, null);
		// 打开或创建mference这个Preference，儲存成xml文件放在/data/data/<package name>/shared_prefs目录
		mPreferences = mContext.getSharedPreferences("mference", Context.MODE_PRIVATE);
		initView();
		initData();
		return moreView;
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onPause() {
		super.onPause();
		  MobclickAgent.onPageEnd("MainActivity");
	}
	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("MainActivity"); //统计页面
		showheadicon();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Reloads every cached session value from preferences and updates the views. It is called on
	 * creation and again after each successful company switch. The switch-company row is only ever
	 * made visible here, so its hidden state comes from the layout. The registration row is shown
	 * unless "experienced" is "1". The local username variable shadows the field of the same name.
	 */
	private void initData() {
		companyInfos=new ArrayList<LoginCompanyInfo>();
		enterprises=new ArrayList<ExperienceEnterpriseInfo>();
		// Both paths come from Context.getDir, which creates the private directory if it is
		// absent.
		picpath=mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath();//获取用户的头像路径
		loadpath=mContext.getDir("usersiconimg", Context.MODE_PRIVATE).getPath();//获取用户选择的头像(原图片)路径
		iconName = mPreferences.getString("iconName", "");//获取当前登录用户的头像名称
		e_id = mPreferences.getString("eid", "");//获取当前登录用户的企业ID
		ismulticompany=mPreferences.getBoolean("ismulticompany", false);
		if (ismulticompany) {
			rl_change_company.setVisibility(View.VISIBLE);//切换企业
			v_line.setVisibility(View.VISIBLE);
		}
		experienced = mPreferences.getString("experienced", "");
		if (!"1".equals(experienced)) {
			rl_regist_company.setVisibility(View.VISIBLE);//体验企业注册
			v_line_regist.setVisibility(View.VISIBLE);
		}else {
			rl_regist_company.setVisibility(View.GONE);//体验企业注册
			v_line_regist.setVisibility(View.GONE);
		}
		imageLoader = ImgLoaderU.getImageLoader(mContext); 
		options=ImgLoaderU.getOptionsheadicon();//设置用户头像显示的配置
		
		String username = mPreferences.getString("username", "");//获取当前登录用户名
		String subext = mPreferences.getString("subext", "");//获取当前登录用户的短号
		token=mPreferences.getString("accessToken", "");//获取用户令牌
		// name and pass are the stored mobile and password; every multiLogin and
		// registerEnterprise request sends them as "mobile" and "password".
		name=mPreferences.getString("name", "");;
		pass=mPreferences.getString("pass", "");;
		issavepass=mPreferences.getBoolean("issavepass", false);
		tv_name.setText(username);
		tv_numble.setText(subext);
		
		// 显示用户的头像
		showheadicon();
	}
	/**
	 * Wires the shared click listener to the menu rows. The profile row gets its own listener,
	 * which opens the personal-information screen.
	 */
	private void initView() {
		img_head=(ImageView) moreView.findViewById(R.id.img_head);
		personalInformation=(RelativeLayout) moreView.findViewById(R.id.rl_personal_information);
		changepassword=(RelativeLayout) moreView.findViewById(R.id.rl_password);//修改密码
		checkUpdate=(RelativeLayout) moreView.findViewById(R.id.rl_check_update);//检测更新
		rlShare=(RelativeLayout) moreView.findViewById(R.id.rl_share);//分享
		rFeedback=(RelativeLayout) moreView.findViewById(R.id.rl_feedback);//反馈
		helpFeedback=(RelativeLayout) moreView.findViewById(R.id.rl_help_feedback);//帮助与反馈
		more_about=(RelativeLayout) moreView.findViewById(R.id.rl_about);//关于
		logOut=(Button) moreView.findViewById(R.id.tv_log_out);//注销
		tv_name=(TextView) moreView.findViewById(R.id.tv_name);
		tv_numble=(TextView) moreView.findViewById(R.id.tv_numble);
		
		changepassword.setOnClickListener(mlistener);
		checkUpdate.setOnClickListener(mlistener);
		rlShare.setOnClickListener(mlistener);
		rFeedback.setOnClickListener(mlistener);
		helpFeedback.setOnClickListener(mlistener);
		more_about.setOnClickListener(mlistener);
		logOut.setOnClickListener(mlistener);
		
		personalInformation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(mContext,PersonalInformationActivity.class);
				startActivity(intent);
				mContext.fileList();
				
			}
		});
		
		// rl_change_company, both divider lines and rl_regist_company are found here, and initData
		// later toggles their visibility.
		rl_change_company=(RelativeLayout) moreView.findViewById(R.id.rl_change_company);
		v_line=moreView.findViewById(R.id.v_line);
		v_line_regist=moreView.findViewById(R.id.v_line_regist);
		rl_change_company.setOnClickListener(mlistener);
		
		rl_regist_company=(RelativeLayout) moreView.findViewById(R.id.rl_regist_company);
		rl_regist_company.setOnClickListener(mlistener);
	}

	/**
	 * Shows a message in a dialog themed with Theme_dialog whose single "确定" button only dismisses
	 * it.
	 */
	@SuppressLint("NewApi")
	private void AlertDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.Theme_dialog);
		builder.setMessage(str);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create();
		builder.show();
	}
	/**
	 * Asks multiLogin with an empty enterpriseId for the user's companies, to learn whether a
	 * trial has already been used. It posts 40 when status is "0" or "-2" and the data array has
	 * at least one entry, 41 for any other reply, and 42 on any exception. companyInfos is filled
	 * on the worker thread before 40 is posted, and the handler reads it only after that.
	 */
	private void getcompanyinfo(){
		rl_regist_company.setEnabled(false);
		new Thread(){
			public void run() {
				try {
					String service_path_more = getResources().getString(R.string.service_path);
					String path = service_path_more+ "/cloudClient/staff/multiLogin.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", name);
					params.put("password", pass);
					//切换公司的时候传企业id
					params.put("enterpriseId", "");
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "登录返回值已收到");
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// status comes from getString, so it is never null here; the null test has no
					// effect.
					if (status!=null&&("0".equals(status)||"-2".equals(status))) {
						JSONArray array= jobject.getJSONArray("data");
						if (array.length()>=1) {
							companyInfos.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								LoginCompanyInfo info=new LoginCompanyInfo();
								info.setEnterprise_name(object.getString("enterprise_name"));//企业名称
								info.setEnterprise_id(object.getString("enterprise_id"));
								info.setExperienced(object.getString("experienced"));
								companyInfos.add(info);
							}
							handler.sendEmptyMessage(40);
						} else {
							handler.sendEmptyMessage(41);
						}
					}else {
						handler.sendEmptyMessage(41);
					}
				} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(42);
				}
				
			};
		}.start();
		
	}
	
	/**
	 * Uses the same request as getcompanyinfo, but needs more than one company: for example, a
	 * reply with two entries posts MORECOMPANY, while one entry posts ONLYONE. The row stays
	 * disabled until the handler re-enables it for any outcome.
	 */
	private void changecompany(){
		rl_change_company.setEnabled(false);
		Toast.makeText(getActivity(),"正在查询企业信息，请稍候", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				try {
					String service_path_more = getResources().getString(R.string.service_path);
					String path = service_path_more+ "/cloudClient/staff/multiLogin.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", name);
					params.put("password", pass);
					//切换公司的时候传企业id
					params.put("enterpriseId", "");
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "登录返回值已收到");
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					if (status!=null&&("0".equals(status)||"-2".equals(status))) {
						JSONArray array= jobject.getJSONArray("data");
						if (array.length()>1) {
							companyInfos.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								LoginCompanyInfo info=new LoginCompanyInfo();
								info.setEnterprise_name(object.getString("enterprise_name"));//企业名称
								info.setEnterprise_id(object.getString("enterprise_id"));
								info.setExperienced(object.getString("experienced"));
								companyInfos.add(info);
							}
							handler.sendEmptyMessage(MORECOMPANY);
						}else {
							handler.sendEmptyMessage(ONLYONE);
						}
					} else if (status != null && "1".equals(status)) {
						handler.sendEmptyMessage(ERROR);
					} else if (status != null && "2".equals(status)) {
						handler.sendEmptyMessage(NOTEXIST);

					} else if (status != null && "3".equals(status)) {
						handler.sendEmptyMessage(TIMEOUT);// 请求超时
					} else {
						handler.sendEmptyMessage(LOGINERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAILURE);// 登录失败
				}
			};
		}.start();
	}
	

	
	/**
	 * Builds the custom logout dialog. OK dismisses it, shows a progress dialog and starts
	 * SecedeNetWorak with the exit URL; Cancel only dismisses it.
	 */
	private void OutDialog(){
		loginOutDialog = new LoginOutDialog(
				mContext, R.layout.loginout, R.style.Theme_dialog,
				new LoginOutDialog.LeaveLoginOutDialogListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.bt_login_out_ok) {
							if (loginOutDialog != null) {
								loginOutDialog.dismiss();
								// 处理自定义事件
								String service_path_more = getResources().getString(R.string.service_path) ;
								String path = service_path_more+"/cloudClient/staff/exit.do";
								progressDialog = ProgressDialog.show(mContext, "提示", "正在退出...");
								SecedeNetWorak(path);

							}
						} else if (v.getId() == R.id.bt_cancle) {
							if (loginOutDialog != null) {
								loginOutDialog.dismiss();
							}
						}
					}
				});

		loginOutDialog.show();
	}
	/*************清空用户数据*********************************************************/
	public void clearData()
	{
		// Clears both the disk cache and the memory cache of the shared image loader, so the next
		// account's avatar cannot come from cache.
		ImageLoader iml = ImgLoaderU.getImageLoader(mContext);
		iml.clearDiskCache();
		iml.clearMemoryCache();
		//清空共享数据，只保留是否保存密码的设置
		mPreferences = mContext.getSharedPreferences("mference", Context.MODE_PRIVATE);
		mPreferences.edit().clear().commit();
		mPreferences.edit().putBoolean("issavepass", issavepass).commit();
		//清空本地内存 
		deleteFile();
		deleteNewHeadIcon();
		// Removes every cached company row so that no data from the previous session remains.
		SQLiteDatabase companyDb = CompanyInfoDbHelper.Instance(mContext);
		companyDb.execSQL("DELETE FROM companyinfo");
	}
	/***清空所有用户头像******************************************************************/
	public void deleteFile(){
		//清空用户头像文件夹
		File imgfiles =mContext.getDir("iconimg", Context.MODE_PRIVATE);
		// Deletes only the files directly inside the two avatar folders; the folders themselves
		// are kept.
		if (imgfiles.exists()&&imgfiles.isDirectory()) {
			File filecontent[]=imgfiles.listFiles();
			for (int i = 0; i < filecontent.length; i++) {
				filecontent[i].delete();
			}
		} 
		//清空大图标文件夹
		File bigimgfiles =mContext.getDir("iconimg_big", Context.MODE_PRIVATE);
		if (bigimgfiles.exists()&&bigimgfiles.isDirectory()) {
			File filecontent[]=bigimgfiles.listFiles();
			for (int i = 0; i < filecontent.length; i++) {
				filecontent[i].delete();
			}
			
		}
	}
	
	/**
	 * 删除用户选择头像时留下的临时原图
	 */
	public void deleteNewHeadIcon() {
		 // Deletes only the temporary original picture named by PHOTO_FILE_NAME; other files in
		 // that folder are kept.
		 File imgfiles =mContext.getDir("usersiconimg", Context.MODE_PRIVATE);
		if (imgfiles.exists()&&imgfiles.isDirectory()) {
			File filecontent[]=imgfiles.listFiles();
			for (int i = 0; i < filecontent.length; i++) {
				if (filecontent[i].getName().equals(PHOTO_FILE_NAME)) {
					filecontent[i].delete();
				}
			}
		}
		
	}
	/**
	 * Sends the token as a raw body and maps status "0" to EXIT_SUCCESS, any other status to
	 * EXIT_FAILURE, and any exception to NET_ERROR. A message is posted only when path equals the
	 * exit URL rebuilt here, which OutDialog always passes.
	 */
	private void SecedeNetWorak(final String path){
		new Thread() {
			public void run() {
				String service_path_more = getResources().getString(R.string.service_path);
				final String pathID = service_path_more+"/cloudClient/staff/exit.do";
				try {
					String result = HttpClientUtils.postBody(path, "token="+token);
					JSONObject object = new JSONObject(result);
					if (path.equals(pathID)) {
						String status = object.getString("status");
						if (!"null".equals(status)&&"0".equals(status)) {
							handler.sendEmptyMessage(EXIT_SUCCESS);
						} else {
							handler.sendEmptyMessage(EXIT_FAILURE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					handler.sendEmptyMessage(NET_ERROR);
				}	
			};
		}.start();
	}

	/**
	 * Interface callback required by LoginOutDialog.LeaveLoginOutDialogListener; the dialog
	 * created in OutDialog uses its own listener.
	 */
	@Override
	public void onClick(View view) {
	}
	
	//toast显示消息
	public void myToast(String msg) {
		// Shows a long-duration toast with the given text.
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	/**显示用户的头像*********************************************************************/
	private void showheadicon() {
		// Re-reads iconName each time, because getContent and clearData change it. The text
		// "null", which getContent stores when the server sends no image, selects the bundled
		// default drawable. Any other value, including an empty string, is loaded as a file from
		// the private "iconimg" folder.
		iconName = mPreferences.getString("iconName", "");
		if (!"null".equals(iconName)) {
			imageLoader.displayImage("file://"+mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath()+"/"+iconName, img_head, options);
		}else {
			imageLoader.displayImage("drawable://" + R.drawable.peo, img_head, options);
		}
		
	}
	/**
	 * Restores the login credentials after a wipe. It also writes the issavepass field, so the
	 * saved-password choice is carried over.
	 */
	public void SetUserInfo(String moblie, String password, boolean ismulticompany){
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString("name", moblie);
		mEditor.putString("pass", password);
		mEditor.putBoolean("ismulticompany", ismulticompany);
		mEditor.putBoolean("issavepass", issavepass);
		mEditor.commit();
	}
	
	/**登录正确返回将用户信息放入到到文件中*********************************************************************************************************/
	private void getContent(String result,int id) {
		// id picks which entry of the "data" array to store; changetocompany passes 0. Any missing
		// key throws before the editor is opened, and the catch then leaves the preferences
		// untouched and skips AddContacts and Setconfig.
		try {
			if (result!=null) {
				JSONObject jobject = new JSONObject(result);
				String service_path_pic = jobject.getString("message");//获取头像服务器的路径地址和上传的地址
				JSONArray array= jobject.getJSONArray("data");
				JSONObject object = array.getJSONObject(id);

				String accessToken = object.getString("accessToken");//用户令牌
				String extension = object.getString("enterprise_staff_extension");//呼叫中心的端（坐席）
				username = object.getString("enterprise_staff_name");//用户名
				String ename = object.getString("enterprise_name");//公司名
				String eid = object.getString("enterprise_id");//公司名id
				String pid = object.getString("enterprise_staff_id");//员工id
				Log.i("hdd", "公司id"+eid);
				String erpext = object.getString("enterprise_staff_erpext");//返回值erpext
				String subext = object.getString("enterprise_staff_subext");//总机号下的用户长度短号
				String deptment = object.getString("enterprise_staff_deptment");//部门信息
				String iconphoto = object.getString("enterprise_staff_img");//用户头像
				enterprise_staff_type = object.getString("enterprise_staff_type");//0代表正常注册 1代表体验注册

				String experienced = object.getString("experienced");//是否体验过：1是0否
				String timeout = object.getString("timeStamp");
				experiencedtime = object.getString("experienced_exp_time");//体验登录用的时间
				
				String call_type = object.getString("csas_enterprise_service_call_type");//呼叫类型
				String im_username=object.getString("im_username");//即时通讯登录用户名
				String im_password=object.getString("im_password");//即时通讯登录密码
				
				// Only the part between the first "_" and the first "." is kept, with ".JPG"
				// added. For the example in the comment below,
				// "Enterprise_1443071071048_1443071093229.JPG" becomes
				// "1443071071048_1443071093229.JPG".
				if (!"null".equals(iconphoto)) {
					//头像的格式是Enterprise_1443071071048_1443071093229.JPG
					iconName=StringIntercept(iconphoto)+".JPG";//不管原始文件是什么格式，获取名称时都变成JPG
				}else {
					iconName="null";
				}
				
				SharedPreferences.Editor mEditor = mPreferences.edit();
				mEditor.putString("ename", ename);
				mEditor.putString("eid", eid);
				mEditor.putString("pid", pid);
				mEditor.putString("erpext", erpext);
				mEditor.putString("subext", subext);
				mEditor.putString("service_path_pic", service_path_pic);
				mEditor.putString("deptment", deptment);
				mEditor.putString("iconName", iconName);
				mEditor.putString("timeout", timeout);
				
				mEditor.putString("experienced", experienced);
				mEditor.putString("experiencedtime", experiencedtime);
				mEditor.putString("enterprise_staff_type", enterprise_staff_type);
				mEditor.putString("call_type", call_type);

				mEditor.putString("im_username", im_username);
				mEditor.putString("im_password", im_password);
				
				mEditor.commit();
				
				// AddContacts runs on its own thread, so getContent returns before the contact
				// check finishes. Setconfig writes the token, extension and username that SUCCESS
				// and initData read afterwards.
				AddContacts(ename, erpext);
				Setconfig(accessToken, extension, username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 
	 * @param companyname 联系人名字，即企业名字
	 * @param companynum  企业号码
	 */
	public void AddContacts(final String companyname,final String companynum) {
		// 把一些要使用的东西放到数组里面去，如联系人名字、是否有号码、联系人ID
		final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME,
				Phone.HAS_PHONE_NUMBER, Contacts._ID };

		// Ensures the phone book holds a contact named after the company whose number is "021"
		// followed by companynum. It scans every contact, and inserts a new one only when no
		// same-named contact already has that number. Any exception, for example a null cursor or
		// a detached fragment, is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
						// 得到手机通讯录联系人信息
						ContentResolver resolver =getActivity().getContentResolver();
						// 查询手机里面的联系人数据
						Cursor phoneCursor = resolver.query(
								Contacts.CONTENT_URI, PHONES_PROJECTION, null,
								null, null);
						
						Boolean ishave = false;
						// moveToFirst returns false on an empty result, so the loop and the inner
						// query are skipped for an empty phone book.
						if (phoneCursor.moveToFirst()) {//通过光标判断返回的数据是否为空
							for (int i = 0; i < phoneCursor.getCount(); i++) {// phoneCursor.getCount()联系人的总数
								phoneCursor.moveToPosition(i);// 移到指定行
								String contactName = phoneCursor
										.getString(0);// 指定列的数据
								String id = phoneCursor
										.getString(2);
								// Only contacts whose display name matches exactly are inspected.
								// For each one, its phone numbers are read through a CONTACT_ID
								// query.
								if (contactName != null
										&& contactName.equals(companyname)) {
									Cursor phones = resolver.query(
											Phone.CONTENT_URI,
											new String[] { Phone.NUMBER },
											Phone.CONTACT_ID + " = ?",
											new String[] { id }, null);
									if (phones.moveToFirst()) {
										for (int j = 0; j < phones.getCount(); j++) {
											phones.moveToPosition(j);
											String phoneNumber = phones
													.getString(0);
											// Dashes and whitespace are stripped before comparing,
											// so a stored "021-1234 5678" matches companynum
											// "12345678".
											phoneNumber = phoneNumber.replaceAll("-", "").replaceAll("\\s", "");
											if (phoneNumber.equals("021"
													+ companynum)) {
												ishave = true;
											}
										}

									}
									// Closed after each matching contact, so one cursor per match
									// is released before the scan moves on.
									phones.close();
								}
							}
						}
						phoneCursor.close();
						// The empty raw-contact insert returns a URI whose trailing id becomes
						// contact_id, and both data rows below are attached to it.
						if (!ishave) {
							//往手机里添加联系人
							Uri uri = Uri
									.parse("content://com.android.contacts/raw_contacts");
							// 插入一个空的原始联系人
							ContentValues values = new ContentValues();
							 //解析出id,然后跟进联系人ID把通讯录里面添加上要添加的号码
				            long contact_id = ContentUris.parseId(resolver.insert(uri, values));
				            //往data表⼊入姓名数据
				            uri = Uri.parse("content://com.android.contacts/data"); //访问data表
				            // The name row uses the "raw_contact_id" string key, and the phone row
				            // below uses Data.RAW_CONTACT_ID for the same column.
				            values.put("raw_contact_id", contact_id);
				            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);//内容类型
				            values.put(StructuredName.GIVEN_NAME, companyname);//联系人名字
				            resolver.insert(uri, values);
				            // Cleared so the phone row does not also carry the given-name column
				            // from the name row.
				            values.clear();
				            //往data表入电话数据
				            values.put(Data.RAW_CONTACT_ID, contact_id);
				            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				            values.put(Phone.TYPE, "3");//联系人的电话类型
				            values.put(Phone.NUMBER, "021"+companynum);//联系人的电话号码
				            resolver.insert(uri, values);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	
	/**截取第一个"_"之后到第一个"."之前的部分*/
	private String StringIntercept(String str){
		// Assumes the text holds a "." after its first "_". Without any ".", last is -1 and
		// substring throws, which getContent's catch absorbs. For "a_b.c", frist is 2 and last is
		// 3, giving "b".
		int frist = str.indexOf("_")+1;
		int last = str.indexOf(".");
		return str.substring(frist, last);
	}
	/**
	 * Loads the SIP account from the stored extension, the password from a string resource, and a
	 * fixed domain and port. It is called after a switch, once the old registration has been
	 * dropped.
	 */
	public void Registrationiphone() {
		String etension = mPreferences.getString("extension", "");
		Log.i("hdd", "当前用户长分机："+ etension);
		LinphoneDeveloper.instance().setAccout(etension);
		LinphoneDeveloper.instance().setPassWord(mContext.getString(R.string.sip_password));
		LinphoneDeveloper.instance().setDomain("203.0.113.21");
		LinphoneDeveloper.instance().setServerPort(StringToInt("5040"));		
	}

	/**
	 * Returns 0 for text that cannot be parsed: "5040" gives 5040, while "abc" or null gives 0.
	 */
	public int StringToInt(String IntString) {
		int result = 0;
		try {
			result = Integer.parseInt(IntString);
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Writes the three session values in one commit. "accessToken" is what initData loads into
	 * token for the exit request.
	 */
	public void Setconfig(String accessToken, String extension, String username) {
		// 将服务器返回的数据写入到本地
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putString("accessToken", accessToken);
		mEditor.putString("extension", extension);
		mEditor.putString("username", username);
		mEditor.commit();
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("hdd", "onAttach");
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("hdd", "onHiddenChanged");
	}
	
	
	/**
	 * Fetches the trial numbers offered by the server, with no parameters. It posts 20 after
	 * filling enterprises when status is "0", 21 for other statuses, and 22 on any exception. The
	 * progress dialog is shown first on the calling thread, and the 20 to 22 cases of the handler
	 * dismiss it.
	 */
	private void getExperienceEnterpriseList() {
		String service_path = getResources().getString(R.string.service_path);
		final String path = service_path
				+ "/cloudClient/enterprise/getExperienceEnterpriseList.do";
		progressDialog = ProgressDialog.show(mContext, "提示", "正在获取可用总机号...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "获取体验总机号列表返回"+result);
					JSONObject object = new JSONObject(result);
					if (object.getString("status").equals("0")) {
						enterprises.clear();
						JSONArray array=object.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject enterpriseObject = array.getJSONObject(i);
							ExperienceEnterpriseInfo info=new ExperienceEnterpriseInfo();
							info.setEnterprise_id(enterpriseObject.getString("enterprise_id"));
							info.setEnterprise_phone(enterpriseObject.getString("enterprise_phone"));
							enterprises.add(info);
						}
						handler.sendEmptyMessage(20);
					}else {
						//获取总机号列表失败
						handler.sendEmptyMessage(21);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(22);//连接失败
				}
			}
		}).start();
	}
	/**
	 * Registers the stored mobile and password against the chosen trial enterprise id, then posts
	 * 32 on status "0", 30 on any other status, and 31 on an exception.
	 */
	private void RegisterRequest(final String enterpriseId) {
		String service_path = getResources().getString(R.string.service_path);
		final String path = service_path + "/cloudClient/staff/registerEnterprise.do";
		progressDialog = ProgressDialog.show(mContext, "提示", "正在注册企业总机...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile", name);
				params.put("password", pass);
				params.put("enterpriseId", enterpriseId);
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "注册返回"+result);
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					if (("0").equals(status)) {
						handler.sendEmptyMessage(32);
					}else {
						//注册企业总机号失败
						handler.sendEmptyMessage(30);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(31);//连接失败
				}
			}
		}).start();
	}
	/**
	 * Dispatches on result code, not request code: 1 means the company picker returned
	 * "companyid", and 3 means the trial picker returned "enterpriseId". Any other code or a null
	 * intent is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==1&&data!=null) {
			String companyid = data.getStringExtra("companyid");
			changetocompany(companyid);
		}else if (resultCode==3&&data!=null) {
			String enterpriseId = data.getStringExtra("enterpriseId");
			RegisterRequest(enterpriseId);
		}
	}
	/**
	 * Choosing the company already stored in e_id only shows a toast, and no request is sent.
	 */
	private void changetocompany(final String companyid){
		if (e_id.equals(companyid)) {
			Toast.makeText(mContext, "企业未改变", Toast.LENGTH_SHORT).show();
		}else {
			progressDialog = ProgressDialog.show(mContext, "提示", "正在切换...");
			new Thread() {
				public void run() {
					try {
						String service_path_more = getResources().getString(R.string.service_path);
						String path = service_path_more+ "/cloudClient/staff/multiLogin.do";
						Map<String, String> params = new HashMap<String, String>();
						//切换公司的时候传企业id
						params.put("mobile", name);
						params.put("password", pass);
						params.put("enterpriseId", companyid);
						String result = HttpClientUtils.post(path, params);
						Log.i("hdd", "选择企业登录返回值已收到");
						JSONObject jobject = new JSONObject(result);
						String status = jobject.getString("status");
						if (status!=null&&("0".equals(status)||"-2".equals(status))) {
							JSONArray array= jobject.getJSONArray("data");
							JSONObject object = array.getJSONObject(0);
							// Only the first entry's status and staff type are checked, to reject
							// a trial company that has ended.
							if ("4".equals(object.getString("status")) && "1".equals(object.getString("enterprise_staff_type"))) {//体验企业已过期
								handler.sendEmptyMessage(COMPANYINVALID);
							}else {
								// The order matters. The wipe removes everything, SetUserInfo puts
								// back the credentials with ismulticompany set to true, and
								// getContent then stores the new company's session before SUCCESS
								// is posted.
								clearData();
								SetUserInfo(name, pass, true);
								getContent(result, 0);
								handler.sendEmptyMessage(SUCCESS);
							}
						} else if (status != null && "1".equals(status)) {
							handler.sendEmptyMessage(ERROR);
						} else if (status != null && "2".equals(status)) {
							handler.sendEmptyMessage(NOTEXIST);

						} else if (status != null && "3".equals(status)) {
							handler.sendEmptyMessage(TIMEOUT);// 请求超时
						} else {
							handler.sendEmptyMessage(LOGINERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(FAILURE);// 登录失败
					}
				};
			}.start();
			
		}
	}
	
}
