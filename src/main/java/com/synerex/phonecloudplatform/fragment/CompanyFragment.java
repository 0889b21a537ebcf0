/*
 * Shows the company directory as an expandable list with one group per department, kept in a local
 * SQLite table. Staff data can come from the server on first load, on a pull refresh or on an
 * explicit reload. Each of these is parsed into the companyinfo table by saveCompanyInfoDb, then
 * read back by getCompanyInfoFromDb into the shared groupData/childData lists. Those lists feed
 * the adapter, MyApplication and the meeting member lists. Background threads do the network and
 * file work and post message codes to the handler, which updates views on the main thread. The
 * "hasdb" preference decides whether startup reads the cached table or downloads first.
 */
package com.synerex.phonecloudplatform.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.PersonalDetailsActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.adapter.CompanyAdapter;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.pullrefresh.MyExpandableListView;
import com.synerex.phonecloudplatform.utils.Base64Coder;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.synerex.phonecloudplatform.utils.PinYin;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the list, it downloads each staff member's avatar into a private directory and copies
 * the current user's avatar to a second directory once every download has been tried.
 */
public class CompanyFragment extends Fragment {
	protected static final int BUSY = 4;
	/**
	 * Posted by Imageload after each department's avatars have been tried, so rows redraw with the
	 * files just saved.
	 */
	protected static final int IMG_LOAD_SUCCESS = 4;
	/**
	 * Posted once by Imageload after every department has been processed; the handler then copies
	 * the user's own avatar and broadcasts the change.
	 */
	protected static final int IMG_ALL_LOAD_SUCCESS = 5;
	/**
	 * Outcome codes of refresh(): complete reloads the lists in place, fail only shows a toast and
	 * stops the refresh animation.
	 */
	protected static final int REFRESHCOMPLET = 6;
	protected static final int REFRESHFAIL = 7;
	/**
	 * Posted by refreshcompanylist after a successful reload; the handler rebuilds the adapter and
	 * header.
	 */
	protected static final int CHANGECOMPLET = 8;

	public static final String CTAG = "CompanyFragment";
	public static final String SER_KEY = "CompanyFragment";
	/**
	 * Reassigned from CompanyInfoDbHelper.Instance at the start of every read or write, and closed
	 * at the end of each read.
	 */
	private static SQLiteDatabase companyinfodb;

	/* 企业请求返回值 */
	protected static final int SUCCESS = 0;
	/**
	 * SUCCESS (0) and ERROR (1) are posted by the first-load and reload threads; both handler
	 * branches dismiss the progress dialog those paths open.
	 */
	protected static final int ERROR = 1;
	protected static final int AREGISTERED = 2;// 已注册
	protected static final int NOREGISTERED = 3;// 未注册

	/**
	 * Set from the host activity in onCreateView and used by every helper, including those on
	 * worker threads.
	 */
	private static Context mContext;
	@SuppressLint("SdCardPath")
	private static String picpath;
	private String picName;
	/**
	 * Private "usersiconimg" directory that receives a copy of the current user's avatar after all
	 * downloads finish.
	 */
	private static String usericon;

	public View companyView;

	/**
	 * Department names in group order; childData.get(i) holds the staff of groupData.get(i). Both
	 * are filled in the same loop, so they keep equal size and order. The adapter and
	 * MyApplication hold these same list objects, so reloads clear and refill them in place.
	 */
	private List<String> groupData;
	private List<List<CompanyInfo>> childData;
	private CompanyAdapter adapter;
	/* 下拉刷新 */
	public MyExpandableListView exList;
	public ListView lv_search; // 搜索结果集
	public LinearLayout ll_search;
	/**
	 * Preference value "no" until a download has been stored in the table; any other value makes
	 * initView read the table instead of calling the server.
	 */
	private String hasdb;
	private static SharedPreferences mprePreferences;
	private ProgressDialog progressDialog;
	private String eid;
	private String token;
	private String iconname;
	private InputMethodManager imm;

	/**
	 * Captures the context and resolves both avatar directories before initView, since initView
	 * may start a download that writes into picpath.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		companyView = inflater.inflate(R.layout.company_fragment, null);
		picpath = mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath();
		usericon = mContext.getDir("usersiconimg", Context.MODE_PRIVATE)
				.getPath();
		
		// initData must come first: getCompanyInfoFromDb appends to groupData and childData, so
		// they have to exist before initView reads the table.
		initData();
		initView();
		initListene();
		return companyView;

	}

	private void initView() {
		imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		exList = (MyExpandableListView) companyView
				.findViewById(R.id.company_list);
		exList.setGroupIndicator(null);
		exList.setDivider(null);
		lv_search = (ListView) companyView.findViewById(R.id.lv_search);
		ll_search = (LinearLayout) companyView.findViewById(R.id.ll_search);
		mprePreferences = mContext.getSharedPreferences("mference",
				Context.MODE_APPEND);
		token = mprePreferences.getString("accessToken", "");
		hasdb = mprePreferences.getString("hasdb", "no");
		iconname = mprePreferences.getString("iconName", null);
		// Opens the detail screen for the tapped person. The group and child positions index
		// childData directly, which matches the lists the adapter was built on.
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(mContext,
						PersonalDetailsActivity.class);
				intent.putExtra("iconphoto",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_img()); // 头像
				intent.putExtra("uName",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_name()); // 名字
				intent.putExtra("cName",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_name()); // 企业名称
				intent.putExtra("fDeptment",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_deptment()); // 部门
				intent.putExtra("short",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_subext()); // 短号
				intent.putExtra("fErpext",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_erpext());// 分机号
				intent.putExtra("fExtension",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_extension());// 直拨号
				intent.putExtra("fMobile",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_mobile());// 手机号
				intent.putExtra("isshow",
						childData.get(groupPosition).get(childPosition)
								.getEnterprise_staff_mobile_hidden_flg());// 是否可显示号码
				intent.putExtra("position", childData.get(groupPosition)
						.get(childPosition).getEnterprise_staff_position());
				intent.putExtra("pid", childData.get(groupPosition).get(childPosition)
						.getEnterprise_staff_id());
				mContext.startActivity(intent);
				return true;
			}
		});
		// Cached path: the table was filled before, so the list is built synchronously on the main
		// thread.
		if (!(hasdb.equals("no"))) {
			getCompanyInfoFromDb();
			adapter = new CompanyAdapter(groupData, childData, mContext,exList);
			exList.setAdapter(adapter);
			exList.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.ex_group_list,
				exList, false));
			// Expands groups 0 through getCount()-2; a count of 4 expands groups 0, 1 and 2.
			int groupCount = exList.getCount()-1;
			for (int i = 0; i < groupCount; i++) {
				exList.expandGroup(i);
			}
			// Publishes the lists for other screens, then builds the meeting member lists on a
			// worker thread.
			MyApplication.getInstance().setChildData(childData);
			MyApplication.getInstance().setGroupData(groupData);
			tomeetingmember();
		} else {
			// Network path: the progress dialog stays up until the handler receives SUCCESS or
			// ERROR.
			eid = mprePreferences.getString("eid", "");
			Log.i("hdd", "企业id" + eid);
			progressDialog = ProgressDialog.show(mContext, "提示", "正在玩命加载企业通讯录");
			new Thread(new Runnable() {
				public void run() {
					// The base URL here comes from the "service_path_pic" preference, while
					// refresh() uses the service_path string resource.
					String path = mprePreferences.getString("service_path_pic",
							"")
							+ "/cloudClient/staff/multiQueryStaffList.do";
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("enterpriseId", eid);
						String result = HttpClientUtils.postToken(path, params,
								"token=" + token);
						JSONObject jsonobj = new JSONObject(result);
						String status = jsonobj.getString("status");
						Log.i("hdd", "企业通讯录返回值" + result);
						// Status "0" is success. The order is: clear the old caches, files and
						// rows; insert the new rows; mark hasdb; read the rows into the lists on
						// this thread; post SUCCESS. Imageload starts only after the lists exist,
						// because it walks childData.
						if (status != null && "0".equals(status)) {
							clearData();
							saveCompanyInfoDb(result);
							SharedPreferences.Editor editor = mprePreferences
									.edit();
							editor.putString("hasdb", "yes");
							editor.commit();
							getCompanyInfoFromDb();
							handler.sendEmptyMessage(SUCCESS);
							Imageload();
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();

		}
	}

	@SuppressLint("ClickableViewAccessibility")
	public void onResume() {
		super.onResume();
		exList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(DialFragment.et_search.getWindowToken(), 0);
					if (MainActivity.Keyboard.isShown()) {
						MainActivity.Keyboard.setVisibility(View.GONE);
					}
					if (MainActivity.bottomPhoneColumn.isShown()) {
						MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
					}
					if (!MainActivity.bottomNavigation.isShown()) {
						MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
					}
				}
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles clicks.
				return false;
			}
		});
		
		lv_search.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (imm != null) {
					imm.hideSoftInputFromWindow(DialFragment.et_search.getWindowToken(), 0);
				}
				return false;
			}
		});
		
		exList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (MainActivity.Keyboard.isShown()) {
					MainActivity.Keyboard.setVisibility(View.GONE);
				}
				if (MainActivity.bottomPhoneColumn.isShown()) {
					MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
				}
				if (!MainActivity.bottomNavigation.isShown()) {
					MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

		lv_search.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (MainActivity.Keyboard.isShown()) {
					MainActivity.Keyboard.setVisibility(View.GONE);
				}
				// While the dial search field has text, scrolling the results keeps the search bar
				// visible.
				if (DialFragment.et_search.length()>0) {
					DialFragment.rl_search.setVisibility(View.VISIBLE);
				}
				if (MainActivity.bottomPhoneColumn.isShown()) {
					MainActivity.bottomPhoneColumn.setVisibility(View.GONE);
				}
				if (!MainActivity.bottomNavigation.isShown()) {
					MainActivity.bottomNavigation.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

	}

	/**
	 * Set by refresh() before its thread starts and cleared by REFRESHCOMPLET or REFRESHFAIL, so
	 * onRefresh starts at most one pull-refresh request at a time.
	 */
	private boolean isrefresh = false;
	@SuppressLint("HandlerLeak") 
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				// The worker has already filled the lists, so this branch only builds the adapter,
				// header and expanded groups.
				progressDialog.dismiss();
				adapter = new CompanyAdapter(groupData, childData, mContext,exList);
				exList.setAdapter(adapter);
				exList.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.ex_group_list,
						exList, false));
				int groupCount = exList.getCount()-1;
				if (groupCount>0) {
					for (int i = 0; i < groupCount; i++) {
						exList.expandGroup(i);
					}
				}
				MyApplication.getInstance().setChildData(childData);
				MyApplication.getInstance().setGroupData(groupData);
				tomeetingmember();
				break;
			case IMG_LOAD_SUCCESS:
				// Rows re-read the avatar files, which picks up the images saved since the last
				// redraw.
				adapter.notifyDataSetChanged();
				break;
			case IMG_ALL_LOAD_SUCCESS:
				// Imageload stores the string "null" when the user has no avatar. The source file
				// picpath/null then does not exist, and copyFile does nothing.
				iconname = mprePreferences.getString("iconName", null);
				if (iconname != null) {
					File iconfile = new File(picpath + "/" + iconname);
					File newfile = new File(usericon + "/" + iconname);
					copyFile(iconfile, newfile);
				}
				mContext.sendBroadcast(new Intent("com.synerex.phonecloudplatform.iconchange"));
				break;
			case ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, "加载失败,请检查网络或者刷新重试",
						Toast.LENGTH_LONG).show();
				break;
			// Keeps the existing adapter. The lists are emptied and refilled from the table on the
			// main thread, then the adapter is notified, because it holds the same list objects.
			case REFRESHCOMPLET:
				isrefresh = false;
				groupData.clear();
				childData.clear();
				getCompanyInfoFromDb();
				adapter.notifyDataSetChanged();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				exList.stopRefresh();
				Imageload();
				MyApplication.getInstance().setChildData(childData);
				MyApplication.getInstance().setGroupData(groupData);
				tomeetingmember();
				break;
			case REFRESHFAIL:
				isrefresh = false;
				Toast.makeText(mContext, "刷新失败,请检查网络或者重试", Toast.LENGTH_LONG)
						.show();
				exList.stopRefresh();
				break;
			// Unlike REFRESHCOMPLET, this builds a fresh adapter and header, then expands groups
			// using the same count-minus-one rule as the first load.
			case CHANGECOMPLET:
				groupData.clear();
				childData.clear();
				getCompanyInfoFromDb();
				adapter = new CompanyAdapter(groupData, childData, mContext,exList);
				exList.setAdapter(adapter);
				exList.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.ex_group_list,
						exList, false));
				int groupCount2 = exList.getCount()-1;
				if (groupCount2>0) {
					for (int i = 0; i < groupCount2; i++) {
						exList.expandGroup(i);
					}
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Imageload();
				MyApplication.getInstance().setChildData(childData);
				MyApplication.getInstance().setGroupData(groupData);
				tomeetingmember();
				break;
			// No thread in this class posts code 10. It reloads the lists from the table and asks
			// DialFragment's recently fragment, if present, to read its records again.
			case 10:
				groupData.clear();
				childData.clear();
				getCompanyInfoFromDb();
				adapter.notifyDataSetChanged();
				if (DialFragment.recentlyFragment != null) {
					DialFragment.recentlyFragment.readRecentlyRecord();
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Enables pull to refresh only; load more does nothing.
	 */
	private void initListene() {
		exList.setPullRefreshEnable(true);
		exList.setExpandableListViewListener(new MyExpandableListView.MyExpandableListViewListener() {
			
			@Override
			public void onRefresh() {
				// eid and token are re-read on every pull, so a new login or enterprise takes
				// effect without recreating the fragment.
				eid = mprePreferences.getString("eid", "");
				token = mprePreferences.getString("accessToken", "");
				if (!isrefresh) {
					refresh();
				}
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		
	};

	/**
	 * Pull-refresh worker. Unlike the first load, it does not read the table on this thread;
	 * REFRESHCOMPLET does that on the main thread.
	 */
	private void refresh() {

		isrefresh = true;
		new Thread(new Runnable() {
			public void run() {
				String path = getResources().getString(R.string.service_path)
						+ "/cloudClient/staff/multiQueryStaffList.do";
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("enterpriseId", eid);
					String result = HttpClientUtils.postToken(path, params,
							"token=" + token);
					JSONObject jsonobj = new JSONObject(result);
					String status = jsonobj.getString("status");
					Log.i("hdd", "企业通讯录返回值" + result);
					if (status != null && "0".equals(status)) {
						clearData();
						saveCompanyInfoDb(result);
						SharedPreferences.Editor editor = mprePreferences
								.edit();
						editor.putString("hasdb", "yes");
						editor.commit();
						handler.sendEmptyMessage(REFRESHCOMPLET);
					} else {
						handler.sendEmptyMessage(REFRESHFAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(REFRESHFAIL);
				}
			}
		}).start();
	}

	/**
	 * Empties the image loader's disk and memory caches, the avatar files and every row of
	 * companyinfo. After the insert that follows, the table holds only the newest response.
	 */
	private void clearData() {
		ImageLoader imageLoader = ImgLoaderU.getImageLoader(mContext);
		imageLoader.clearDiskCache(); // 清除硬盘缓存
		imageLoader.clearMemoryCache(); // 清除内存缓存
		this.deleteFile();
		CompanyInfoDbHelper.Instance(mContext).execSQL(
				"DELETE FROM companyinfo");
	}

	/**
	 * Deletes every file in the small and large avatar directories; the directories themselves
	 * stay.
	 */
	public void deleteFile() {
		File imgfiles = mContext.getDir("iconimg", Context.MODE_PRIVATE); // 小头像
		if (imgfiles.exists() && imgfiles.isDirectory()) {
			File files[] = imgfiles.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		File bigimgfiles = mContext.getDir("iconimg_big",
				Context.MODE_PRIVATE); // 大头像
		if (bigimgfiles.exists() && bigimgfiles.isDirectory()) {
			File files[] = bigimgfiles.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	public void onStop() {
		super.onStop();
	}

	public void onDetach() {
		super.onDetach();

	}

	/**
	 * Set by getmeetingmembers; EmptyNumber keeps only the index of the last department that ended
	 * up empty.
	 */
	private boolean ishaveEmpty = false;
	private int EmptyNumber = 0;

	/**
	 * Builds the member lists off the main thread from the current childData. If a department
	 * became empty, its index is passed to MyApplication.removeMemberGroupData.
	 */
	private void tomeetingmember() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MyApplication.getInstance().setMemberlists(getmeetingmembers(childData));
				if (ishaveEmpty) {
					MyApplication.getInstance().removeMemberGroupData(EmptyNumber);
				}
			}
		}).start();

	}

	/**
	 * Turns each department's staff into MeetingMember entries of type "0". Entries equal, by
	 * MeetingMember's own equality, to one built from the user's "username" and "name" preferences
	 * are removed. Departments left with no entries are omitted, so later indexes shift. Example:
	 * A with 2 staff, B with only the user, C with 3 staff gives two lists, ishaveEmpty true and
	 * EmptyNumber 1.
	 */
	private List<List<MeetingMember>> getmeetingmembers(
			List<List<CompanyInfo>> staffByDepartment) {
		ishaveEmpty = false;
		List<List<MeetingMember>> lists = new ArrayList<List<MeetingMember>>();
		//设备自身添加数据
		MeetingMember myself = new MeetingMember();
		myself.setName(mprePreferences.getString("username", ""));  
		myself.setNumber(mprePreferences.getString("name", ""));  
		//内部数据添加
		for (int j = 0; j < staffByDepartment.size(); j++) {
			List<CompanyInfo> infos = staffByDepartment.get(j);
			List<MeetingMember> list = new ArrayList<MeetingMember>();
			for (int i = 0; i < infos.size(); i++) {
				MeetingMember member = new MeetingMember();
				member.setName(infos.get(i).getEnterprise_staff_name());
				member.setNumber(infos.get(i).getEnterprise_staff_mobile());
				member.setSubext(infos.get(i).getEnterprise_staff_subext());
				member.setHeadicon(infos.get(i).getEnterprise_staff_img());
				member.setType("0");
				list.add(member);
				// Checked after every add, so the user's own entry is removed wherever it appears
				// in the department.
				if (list.contains(myself)) {
					list.remove(myself);
				}
			}
			if (list.size()>0) {
				lists.add(list);
			}else {
				ishaveEmpty = true;
				EmptyNumber = j;
			}
		}
		return lists;
	}

	/**
	 * 复制单个文件
	 */
	public void copyFile(File oldfile, File newfile) {

		try {
			int bytesum = 0;
			int byteread = 0;
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldfile); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newfile);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				fs.close();
				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}
	}

	/**
	 * Creates the lists only when they are missing or empty, so an existing non-empty list keeps
	 * its object identity.
	 */
	private void initData() {
		if (groupData == null || groupData.size() == 0) {
			groupData = new ArrayList<String>();
		}
		if (childData == null || childData.size() == 0) {
			childData = new ArrayList<List<CompanyInfo>>();
		}

	}

	/**
	 * 图片请求
	 */
	public void Imageload() {
		new Thread() {
			public void run() {
				try {
					String path = getResources().getString(R.string.service_path)
							+ "/cloudClient/staff/downloadPic.do";
					String token = mprePreferences.getString("accessToken", "");
					String moblie = mprePreferences.getString("name", "");
					Map<String, String> params = new HashMap<String, String>();
					List<List<CompanyInfo>> child = childData;
					Map<String, CompanyInfo> users = new HashMap<String, CompanyInfo>();
					for (List<CompanyInfo> c : child) {
						for (CompanyInfo user : c) {
							// If two staff share a mobile number, the later one wins the lookup.
							users.put(user.getEnterprise_staff_mobile(), user);
						}
					}
					CompanyInfo currentUser = users.get(moblie);
					String iocn = currentUser != null ? currentUser.getEnterprise_staff_img() : "null";
					String iconName;

					if (!"null".equals(iocn)) {
						// Example: an image path "staff_42.png" becomes "42.JPG", the same name
						// the download loop saves under.
						iconName = StringIntercept(iocn) + ".JPG";
					} else {
						iconName = "null";
					}

					SharedPreferences.Editor mEditor = mprePreferences.edit();
					mEditor.putString("iconName", iconName);
					mEditor.commit();

					for (int i = 0; i < child.size(); i++) {
						for (int j = 0; j < child.get(i).size(); j++) {
							if ("null".equals(child.get(i).get(j)
									.getEnterprise_staff_img())) {
								continue;
							}
							// One params map is reused; filePath is overwritten for each person
							// before the request.
							params.put("filePath", child.get(i).get(j)
									.getEnterprise_staff_img());
							String fileName = child.get(i).get(j)
									.getEnterprise_staff_img();
							try {
								String result = HttpClientUtils.postToken(path,
										params, "token=" + token);
								JSONObject jobject = new JSONObject(result);

								JSONObject data = jobject.getJSONObject("data");
								String fileBody = data.getString("body");

								Log.i("pic", "小头像返回值" + params);

								byte[] bt = Base64Coder.decode(fileBody);
								picName = StringIntercept(fileName) + ".JPG";
								saveFile(bt, picpath, picName);
							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						// Posted once per department, even if none of its images downloaded.
						handler.sendEmptyMessage(IMG_LOAD_SUCCESS);
					}
					handler.sendEmptyMessage(IMG_ALL_LOAD_SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Keeps the text between the first "_" and the first "."; with no "_", start becomes 0.
	 * Example: "staff_42.png" has "_" at 5 and "." at 8, giving "42". The string "null" is
	 * returned unchanged.
	 */
	private String StringIntercept(String str) {
		if (!"null".equals(str)) {
			int start = str.indexOf("_") + 1;
			int end = str.indexOf(".");
			str = str.substring(start, end);
		}
		return str;
	}

	/**
	 * Creates the directory if needed, then writes the whole array, replacing any file of the same
	 * name. Errors are printed, and both streams are closed in finally.
	 */
	public void saveFile(byte[] bfile, String filePath, String fileName) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			File dir = new File(filePath);
			if (!dir.exists()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			file = new File(filePath + "/" + fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void saveCompanyInfoDb(String result) {
		companyinfodb = CompanyInfoDbHelper.Instance(mContext);
		companyinfodb.beginTransaction();
		try {
			JSONObject jsonobj = new JSONObject(result);
			JSONArray jsonArray = jsonobj.getJSONArray("data");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject companyinfo = jsonArray.getJSONObject(i);
				 String name = companyinfo.getString("enterprise_staff_name");
			        // Index 0 of the array is the full pinyin spelling and index 1 is the short
			        // form. Both are stored, and T9 digit forms are built for the full spelling
			        // and the initials.
			        String[] array = PinYin.getFullSpellArray(name);
			        String pinyin_all = array[0];
			        String pinyin_simple = array[1];
			        // 转数字
			        String pinyin_all_t9 = getNum(pinyin_all);
			        String FirstSpell = PinYin.getFirstSpell(name);
			        String pinyin_simple_t9 = getNum(FirstSpell);
				ContentValues cv = new ContentValues();
				cv.put("enterprise_staff_id",
						companyinfo.getString("enterprise_staff_id"));
				cv.put("enterprise_staff_name",
						companyinfo.getString("enterprise_staff_name"));
				// The password column holds the name's initials rather than any password.
				cv.put("enterprise_staff_password",// 此处备用于姓名首拼
						FirstSpell);
				cv.put("enterprise_staff_gender",
						companyinfo.getString("enterprise_staff_gender"));
				cv.put("enterprise_satff_age",
						companyinfo.getString("enterprise_satff_age"));
				cv.put("enterprise_staff_deptment",
						companyinfo.getString("enterprise_staff_deptment"));
				cv.put("enterprise_staff_erpext",
						companyinfo.getString("enterprise_staff_erpext"));
				cv.put("enterprise_staff_extension",
						companyinfo.getString("enterprise_staff_extension"));
				cv.put("enterprise_staff_mobile",
						companyinfo.getString("enterprise_staff_mobile"));
				cv.put("enterprise_staff_subext",
						companyinfo.getString("enterprise_staff_subext"));
				cv.put("enterprise_id", companyinfo.getString("enterprise_id"));
				cv.put("order_index", companyinfo.getString("order_index"));
				cv.put("creater", companyinfo.getString("creater"));
				cv.put("create_time", companyinfo.getString("create_time"));
				cv.put("status", companyinfo.getString("status"));
				cv.put("enterprise_name",
						companyinfo.getString("enterprise_name"));
				cv.put("enterprise_staff_img",
						companyinfo.getString("enterprise_staff_img"));
				cv.put("enterprise_staff_mobile_hidden_flg",
						companyinfo.getString("enterprise_staff_mobile_hidden_flg"));
				cv.put("enterprise_staff_position",
						companyinfo.getString("enterprise_staff_position"));
				cv.put("pinyin_all", pinyin_all);
		        cv.put("pinyin_simple", pinyin_simple);
		        cv.put("pinyin_all_t9", pinyin_all_t9);
		        cv.put("pinyin_simple_t9", pinyin_simple_t9);
				companyinfodb.insert("companyinfo", null, cv);
			}
			companyinfodb.setTransactionSuccessful();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			companyinfodb.endTransaction();
		}
	}

	/**
	 * Appends one group per distinct department, in the order SQLite returns them, and runs a
	 * second query per department for its staff. The lists are not cleared here, so callers clear
	 * them first. The cursors and the database handle are closed at the end.
	 */
	private void getCompanyInfoFromDb() {
		companyinfodb = CompanyInfoDbHelper.Instance(mContext);
		Cursor c = companyinfodb.rawQuery(
				"select distinct enterprise_staff_deptment from companyinfo",
				null);
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				String department = c
						.getString(c.getColumnIndex("enterprise_staff_deptment"));
				groupData.add(department);
				Cursor cursor = companyinfodb
						.rawQuery(
								"select * from companyinfo where enterprise_staff_deptment = ?",
								new String[] { groupData.get(i) });
				List<CompanyInfo> personlists = new ArrayList<CompanyInfo>();
				if (cursor.moveToFirst()) {
					for (int j = 0; j < cursor.getCount(); j++) {
						cursor.moveToPosition(j);
						CompanyInfo info = new CompanyInfo();
						info.setEnterprise_staff_name(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_name")));
						info.setEnterprise_staff_mobile(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_mobile")));
						info.setEnterprise_staff_subext(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_subext")));
						info.setEnterprise_staff_extension(cursor
								.getString(cursor
										.getColumnIndex("enterprise_staff_extension")));
						info.setEnterprise_staff_img(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_img")));
						info.setEnterprise_name(cursor.getString(cursor
								.getColumnIndex("enterprise_name")));
						info.setEnterprise_staff_erpext(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_erpext")));
						info.setEnterprise_staff_deptment(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_deptment")));
						info.setEnterprise_staff_mobile_hidden_flg(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_mobile_hidden_flg")));
						info.setEnterprise_staff_position(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_position")));
						info.setEnterprise_staff_id(cursor.getString(cursor
								.getColumnIndex("enterprise_staff_id")));
						personlists.add(info);
					}
				}
				childData.add(personlists);
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		
		if (c != null && !c.isClosed()) {
			c.close();
		}
		
		companyinfodb.close();
	}
	
	/**
	 * Maps each character to its phone keypad digit. Only digits and uppercase letters A to Z map;
	 * anything else is dropped. Example: "ZHANG" gives Z→9, H→4, A→2, N→6, G→4, so "94264".
	 */
	public String getNum(String search) {
        String str = "";
        for (int i = 0; i < search.length(); i++) {
            String c = search.charAt(i) + "";
            if (c.equals("1")) {
                str += "1";
            } else if (c.equals("A") || c.equals("B") || c.equals("C")
                    || c.equals("2")) {
                str += "2";
            } else if (c.equals("D") || c.equals("E") || c.equals("F")
                    || c.equals("3")) {
                str += "3";
            } else if (c.equals("G") || c.equals("H") || c.equals("I")
                    || c.equals("4")) {
                str += "4";
            } else if (c.equals("J") || c.equals("K") || c.equals("L")
                    || c.equals("5")) {
                str += "5";
            } else if (c.equals("M") || c.equals("N") || c.equals("O")
                    || c.equals("6")) {
                str += "6";
            } else if (c.equals("P") || c.equals("Q") || c.equals("R")
                    || c.equals("S") || c.equals("7")) {
                str += "7";
            } else if (c.equals("T") || c.equals("U") || c.equals("V")
                    || c.equals("8")) {
                str += "8";
            } else if (c.equals("W") || c.equals("X") || c.equals("Y")
                    || c.equals("Z") || c.equals("9")) {
                str += "9";
            }else if (c.equals("0")) {
                str += "0";
            }
        }
        return str;
    }
	
	/**
	 * 企业通讯录刷新
	 */
	public void refreshcompanylist() {
		eid = mprePreferences.getString("eid", "");
		token = mprePreferences.getString("accessToken", "");
		Log.i("hdd", "企业id" + eid);
		progressDialog = ProgressDialog.show(mContext, "提示", "正在玩命加载企业通讯录");
		new Thread(new Runnable() {
			public void run() {
				String path = mprePreferences.getString("service_path_pic",
						"")
						+ "/cloudClient/staff/multiQueryStaffList.do";
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("enterpriseId", eid);
					String result = HttpClientUtils.postToken(path, params,
							"token=" + token);
					JSONObject jsonobj = new JSONObject(result);
					String status = jsonobj.getString("status");
					Log.i("hdd", "企业通讯录返回值" + result);
					if (status != null && "0".equals(status)) {
						clearData();
						saveCompanyInfoDb(result);
						SharedPreferences.Editor editor = mprePreferences
								.edit();
						editor.putString("hasdb", "yes");
						editor.commit();

						handler.sendEmptyMessage(CHANGECOMPLET);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

}
