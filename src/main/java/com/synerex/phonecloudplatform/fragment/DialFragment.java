/*
 * Hosts the dial tab: a radio group swaps three child list fragments inside one container, and a
 * search box shows the company short name and extension as its hint. Many views, the child
 * fragments, the preferences and the current page index are static, so other screens can reach
 * them and the child fragments outlive this instance until onDestroy clears them. Tapping the
 * timeout label starts a background certification-status request. Its worker thread reports
 * through the handler by message code, and the handler then opens an approval-status screen or
 * fetches the list of experience enterprises. The selected enterprise comes back in
 * onActivityResult and starts the company approval screen.
 */
package com.synerex.phonecloudplatform.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.ApproveStatusActivity;
import com.synerex.phonecloudplatform.activity.CompanyApproveActivity;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.activity.SelectExperienceIdActivity;
import com.synerex.phonecloudplatform.bean.ExperienceEnterpriseInfo;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
	private View dialView;
	public static RadioGroup rg;
	/**
	 * Static so refreshcompany, which is static, can read it; it stays null until onCreateView has
	 * run on some instance, so refreshcompany must not be called before that.
	 */
	private static SharedPreferences mprePreferences;
	private FragmentManager fManager;
	private FragmentTransaction ft;
	public static CompanyFragment companyFragment;
	public static RecentlyFragment recentlyFragment;
	public static LocalFragment localFragment;
	public static LinearLayout ll_no_net;
	public static RelativeLayout rl_search;
	public static EditText et_search;
	public static TextView tv_timeout;
	/**
	 * Filled only by refreshcompany; the focus listener reuses them to rebuild the hint after the
	 * search box loses focus.
	 */
	private static String ename,erpext;
	/**
	 * Shared by both network requests; each request replaces it before starting its thread, and
	 * the handler dismisses whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	/** 当前处于哪个分页 */
	public static int curpage = 0;
	public static final String DTAG = "DialFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialView = inflater.inflate(R.layout.bottom_dial_fragment, null);
		// 获取配置信息
		mprePreferences = getActivity().getSharedPreferences("mference",
				Context.MODE_APPEND);
		
		// initView must run before initData, because initData sets the radio group listener and
		// calls refreshcompany, which writes the hint into et_search, and both need the views that
		// initView looks up.
		initView();
		initData();
		return dialView;
	}
	/** 初始化控件 */
	private void initView(){
		rg = (RadioGroup) dialView.findViewById(R.id.rg);
		
		fManager = getFragmentManager();
		ft = fManager.beginTransaction();
		// A child fragment kept from an earlier instance is shown again instead of being added
		// twice; onDestroy nulls it, so after a full destroy a fresh one is added here.
		if(companyFragment == null){
			companyFragment = new CompanyFragment();
			ft.add(R.id.child_fragment,companyFragment);
		}else{
			ft.show(companyFragment);
		}
		ft.commit();
		
		ll_no_net = (LinearLayout) dialView.findViewById(R.id.ll_no_net);
		rl_search = (RelativeLayout) dialView.findViewById(R.id.rl_search);
		et_search = (EditText) dialView.findViewById(R.id.et_search);
		tv_timeout = (TextView) dialView.findViewById(R.id.tv_timeout);
		tv_timeout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 // 判断是否认证通过
				 getEnterCertificationStatus(mprePreferences.getString("name", ""));
			}
		});
		et_search.clearFocus();
		et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Gaining focus hides the dial keyboard and phone column, shows the bottom
				// navigation and clears both text and hint so typing starts empty. Losing focus
				// rebuilds the hint as ename, a space, "021-", then erpext, giving " 021-" when
				// both preferences are empty.
				if(hasFocus){
					MainActivity.Keyboard.setVisibility(View.GONE);
					MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
					MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
					et_search.setText("");
					et_search.setHint(null);
					et_search.requestFocus(View.FOCUS_RIGHT);
				}else {
					et_search.setHint(ename+" "+"021"+"-"+erpext);
				}		
			}
		});
	}
	/**
	 * 获取企业认证状态
	 **/
	private void getEnterCertificationStatus(final String mobile_phone) {
		// The request runs on a new thread because the HTTP post blocks, and the progress dialog
		// is shown first on the UI thread, before that thread starts.
		final String path = getResources().getString(R.string.service_path)+"/cloudClient/enterprise/getEnterCertificationStatus.do";
		progressDialog = ProgressDialog.show(getActivity(), "提示", "请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobile_phone", mobile_phone);
				try {
					String strResult = HttpClientUtils.post(path, params);
					Log.i("hdd", "企业认证状态返回"+strResult);
					JSONObject object = new JSONObject(strResult);
					String status = object.getString("status");
					// Each known status string is forwarded as the same numeric message code. Any
					// other status sends no message.
					if ("-1".equals(status)) {
						// 请求失败
						handler.sendEmptyMessage(-1);
					}else if ("0".equals(status)) {
						handler.sendEmptyMessage(0);
					}else if ("1".equals(status)) {
						handler.sendEmptyMessage(1);
					}else if ("2".equals(status)) {
						handler.sendEmptyMessage(2);
					}else if ("3".equals(status)) {
						handler.sendEmptyMessage(3);
					}else if ("4".equals(status)) {
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Network failures and JSON errors, including a missing "status" key, all
					// arrive here as code 5, which the handler reports with the same toast as
					// status -1.
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}
	/**
	 * The Handler is built when the fragment is constructed, normally on the main thread, so
	 * handleMessage runs there and may touch views and start activities.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply can arrive after the fragment has been detached; without this check the
			// toasts and Intents below would get a null Context.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1: // 请求失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Status 0 leads to the enterprise list request, which shows its own dialog; the
				// status dialog is dismissed first so only one is on screen.
				getExperienceEnterpriseList(true);
				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Server status values are remapped before being passed on: server 1 becomes "2",
				// 2 becomes "3", 3 becomes "4" and 4 becomes "1".
				Intent Approveing = new Intent(getActivity(), ApproveStatusActivity.class);
				Approveing.putExtra("status", "2");
				Approveing.putExtra("mobile_phone", mprePreferences.getString("name", ""));
				startActivity(Approveing);
				break;
			case 2:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Intent Approved = new Intent(getActivity(), ApproveStatusActivity.class);
				Approved.putExtra("status", "3");
				Approved.putExtra("mobile_phone", mprePreferences.getString("name", ""));
				startActivity(Approved);
				break;
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Intent intent = new Intent(getActivity(), ApproveStatusActivity.class);
				intent.putExtra("status", "4");
				intent.putExtra("mobile_phone", mprePreferences.getString("name", ""));
				getActivity().startActivity(intent);
				break;
			case 4:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Intent noApprove = new Intent(getActivity(), ApproveStatusActivity.class);
				noApprove.putExtra("status", "1");
				noApprove.putExtra("mobile_phone", mprePreferences.getString("name", ""));
				startActivity(noApprove);
				break;
			case 5: // 请求失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
				break;
			// Codes 20 to 23 come only from getExperienceEnterpriseList, which always assigns
			// progressDialog before starting its thread, so these cases dismiss it without a null
			// check.
			case 20:
				progressDialog.dismiss();
				Intent selectExperienceId = new Intent(getActivity(), SelectExperienceIdActivity.class);
				selectExperienceId.putExtra("enterprises", (Serializable) enterprises);
				// Request code 2 is sent, but onActivityResult tests only the result code, 3.
				startActivityForResult(selectExperienceId, 2);
				break;
			case 21:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "获取总机号列表失败", Toast.LENGTH_SHORT).show();
				break;
			case 22:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "暂时没有可用总机号", Toast.LENGTH_SHORT).show();
				break;
			case 23:
				progressDialog.dismiss();
				Toast.makeText(getActivity(), "连接失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static child fragments and resetting curpage means the next instance starts
		// from the company tab, which matches the fragment initView shows.
		if (null != companyFragment) {
			companyFragment = null;
		}
		if (null != localFragment) {
			localFragment = null;
		}
		if (null != recentlyFragment) {
			recentlyFragment = null;
		}
		curpage = 0;
	}
	
	/** 初始化相关数据 */
	private void initData(){
		// 无网络提示点击事件
		ll_no_net = (LinearLayout) dialView.findViewById(R.id.ll_no_net);
		ll_no_net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		// Registered after initView has committed the company fragment, so building the screen
		// does not go through onCheckedChanged.
		rg.setOnCheckedChangeListener(this);
		
		// 设置企业简称及总机号显示
		refreshcompany();
	}
	/** 隐藏当前提交过的Fragment */
	private void hideFragments(FragmentTransaction transaction){
		
		// Each child fragment that exists is hidden, so the one shown or added afterwards in the
		// same transaction is the only visible page in child_fragment.
		if(companyFragment != null){
			transaction.hide(companyFragment);
		}
		if(localFragment != null){
			transaction.hide(localFragment);
		}
		if(recentlyFragment != null){
			transaction.hide(recentlyFragment);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	/** 页面停止时 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity"); // 统计页面结束
		
	}
	/** 页面开启时 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity"); // 统计页面
		// Restores the manager if it is still null when the page resumes, so onCheckedChanged can
		// begin transactions.
		if(fManager == null){
			fManager = getFragmentManager();
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(fManager == null){
			fManager = getFragmentManager();
		}
		// A new transaction is needed for every tab change, because the one from initView has
		// already been committed.
		ft = fManager.beginTransaction();
		hidesofeinput();
		et_search.setText("");
		// Clearing focus triggers the focus listener's else branch when the box was focused, which
		// puts the company hint back.
		et_search.clearFocus();
		switch (checkedId) {
		case R.id.rbt_company:
			// curpage records the tab as 0 for company, 1 for local and 2 for recently, and is
			// public and static so other classes can read it.
			curpage = 0;
			hideFragments(ft);
			if(companyFragment == null){
				companyFragment = new CompanyFragment();
				ft.add(R.id.child_fragment,companyFragment);
			}else{
				ft.show(companyFragment);
			}
			if(MainActivity.Keyboard.isShown()){
				MainActivity.Keyboard.setVisibility(View.GONE);
			}
			if(MainActivity.bottomPhoneColumn.isShown()){
				MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
			}
			if(!MainActivity.bottomNavigation.isShown()){
				MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
			}
			ft.commit();
			break;
		case R.id.rbt_local:
			curpage = 1;
			if(MainActivity.Keyboard.isShown()){
				MainActivity.Keyboard.setVisibility(View.GONE);
			}
			if(MainActivity.bottomPhoneColumn.isShown()){
				MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
			}
			if(!MainActivity.bottomNavigation.isShown()){
				MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
			}
			hideFragments(ft);
			if(localFragment == null){
				localFragment = new LocalFragment();
				ft.add(R.id.child_fragment, localFragment);
			}else{
				ft.show(localFragment);
			}
			ft.commit();
			break;
		case R.id.rbt_recently:
			curpage = 2;
			if(MainActivity.Keyboard.isShown()){
				MainActivity.Keyboard.setVisibility(View.GONE);
			}
			if(MainActivity.bottomPhoneColumn.isShown()){
				MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
			}
			if(!MainActivity.bottomNavigation.isShown()){
				MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
			}
			hideFragments(ft);
			if(recentlyFragment == null){
				recentlyFragment = new RecentlyFragment();
				ft.add(R.id.child_fragment,recentlyFragment);
			}else{
				ft.show(recentlyFragment);
			}
			ft.commit();
			break;
		default:
			break;
		}
		
	}
	/** 
	  * 刷新企业简称及总机号显示 
	  */
	public static void refreshcompany(){
		// Missing preferences give empty strings, so the hint becomes " 021-".
		ename = mprePreferences.getString("ename", "");
		erpext = mprePreferences.getString("erpext", "");
		et_search.setHint(ename+" "+"021"+"-"+erpext);
	}
	/** 收起软键盘 */
	public void hidesofeinput(){
		// Uses the decor view's window token, so whichever view holds the keyboard in this window
		// is covered.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存状态，也不调用父类实现
	}
	/**
	 * Written by the worker thread and read by the handler in case 20. Code 20 is sent only after
	 * the list has been fully rebuilt, so the handler sees the complete list.
	 */
	private List<ExperienceEnterpriseInfo> enterprises = new ArrayList<ExperienceEnterpriseInfo>();
	private void getExperienceEnterpriseList(final Boolean formalEnterpriseFlg) {
		final String path = getResources().getString(R.string.service_path)+"/cloudClient/enterprise/getExperienceEnterpriseList.do";
		progressDialog = ProgressDialog.show(getActivity(), "提示", "正在获取可用总机号...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The only caller passes true, so the request always carries
				// formalEnterpriseFlg=1; with false the parameter map would be empty.
				if(formalEnterpriseFlg){
					params.put("formalEnterpriseFlg", "1");
				}
				
				try {
					String result = HttpClientUtils.post(path, params);
					Log.i("hdd", "获取体验总机号列表返回"+result);
					JSONObject parseObject = new JSONObject(result);
					String status = parseObject.getString("status");
					if (status.equals("0")) {//成功
						// The list is cleared only on success, so a failed request keeps the
						// entries from the previous successful call.
						enterprises.clear();
						JSONArray dataArray = parseObject.getJSONArray("data");
					     for(int i = 0; i < dataArray.length(); i++){
					    	 JSONObject obj = dataArray.getJSONObject(i);
					    	 ExperienceEnterpriseInfo enterpriseInfo = new ExperienceEnterpriseInfo();
					    	 // Each element must have both keys; a missing one throws
					    	 // JSONException and ends the request with code 23, even if earlier
					    	 // elements were already added.
					    	 enterpriseInfo.setEnterprise_id(obj.getString("enterprise_id"));
					    	 enterpriseInfo.setEnterprise_phone(obj.getString("enterprise_phone"));
					    	 enterprises.add(enterpriseInfo);
					     }
					     handler.sendEmptyMessage(20);
					}else if(status.equals("1")){
						handler.sendEmptyMessage(21);
					}else if (status.equals("2")) {
						handler.sendEmptyMessage(22);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(23);// 连接失败
				}
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 3 with a non-null Intent proceeds; the phone chosen on the selection
		// screen and the stored login number are both passed to the approval screen.
		if (resultCode ==3 && data != null) {
			String enterprisePhone = data.getStringExtra("enterprisePhone");
			Intent intent = new Intent(getActivity(), CompanyApproveActivity.class);
			intent.putExtra("enterprise_phone", enterprisePhone);
			intent.putExtra("register_mobile", mprePreferences.getString("name", ""));
			startActivity(intent);
		}
	}
}
