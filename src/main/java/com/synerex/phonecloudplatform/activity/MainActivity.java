/*
 * Runs the main screen: a bottom tab bar that swaps four fragments in one container, and a dial
 * keypad that types into the dial fragment's shared static search box. Each edit to that box
 * searches the staff database table or the local contact list. The call button picks a single or
 * double call through DoubleCallBase, based on the stored call_type and the number's length, and
 * then opens the call screen. onCreate loads the login values from the "mference" preferences,
 * registers the push and broadcast receivers and checks for an update on a worker thread. Worker
 * threads report back through the handler, and a network reconnect logs in again and re-registers
 * the SIP account.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.synerex.phonecloudplatform.CallInterfaceActivity;
import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.PersonalDetailsActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.CompanySearchAdapter;
import com.synerex.phonecloudplatform.adapter.LocalSearchAdapter;
import com.synerex.phonecloudplatform.adapter.SelectNumsAdapter;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog.LeaveUtilsDialogListener;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.fragment.HelpFragment;
import com.synerex.phonecloudplatform.fragment.MeetingFragment;
import com.synerex.phonecloudplatform.fragment.MoreFragment;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.receiver.MyJpushReceiver;
import com.synerex.phonecloudplatform.service.ExperienceTimeoutService;
import com.synerex.phonecloudplatform.service.MobileAcountStatusService;
import com.synerex.phonecloudplatform.service.MyCallStatusService;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.synerex.phonecloudplatform.utils.UpdateManager;
import com.synerex.phonecloudplatform.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneDeveloper;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCore.RegistrationState;

/**
 * Implements OnLongClickListener so that a long press on the delete key empties the search box in
 * a single step.
 */
public class MainActivity extends FragmentActivity implements OnLongClickListener {
	protected static final String TAG = "MainActivity";
	/**
	 * These views are public static so that other classes can toggle them. They are assigned in
	 * initView, so they stay null until onCreate has run.
	 */
	public static LinearLayout bottomNavigation;
	public static LinearLayout bottomPhoneColumn;
	/**
	 * Whether the keypad is shown also sets the search mode: shown means digit and T9 matching,
	 * hidden means text and pinyin matching.
	 */
	public static FrameLayout Keyboard;

	/**
	 * Starts at 1, not 0, so the first setTabSelection(0) in onCreate takes the branch that
	 * creates the dial fragment. With 0 it would toggle the keypad and touch
	 * DialFragment.et_search before that box exists.
	 */
	private int curIndex = 1;

	private ImageView dial;// 拨号盘
	private ImageView meeting;// 会议
	private ImageView help;// 帮助
	private ImageView more;// 更多
	private ImageView iv_hidden;// 隐藏键盘
	private ImageView iv_delete;// 删除
	private ImageView iv_call;// 呼叫按钮
	public static Boolean bool = false;

	private FragmentManager fManager;
	/**
	 * Replaced on each call to setTabSelection and hideFragments. Only the transaction that
	 * hideFragments begins is committed.
	 */
	private FragmentTransaction ft;
	private DialFragment dialFragment;// 拨号盘
	private MeetingFragment meetingFragment;// 会议
	private HelpFragment helpFragment;// 帮助
	private MoreFragment moreFargment;// 更多
	private String token;
	private String name;
	private UtilsDialog dialog;
	private Context mContext;
	private SharedPreferences mprePreferences;
	// 双击退出标记
	private static Boolean isExit = false;
	/**
	 * Reloaded from the search box, trimmed, at the start of every click in mListener, before the
	 * clicked key is applied.
	 */
	private String dialNumber;
	private String subextName;
	private String subextMobile;
	private String subextExtension;
	private String subext;
	/**
	 * "tup" marks an outside number with no staff photo. SetStart passes any value of five
	 * characters or fewer through unchanged.
	 */
	private String subextIcon;// 头像
	private HomeKeyBroadCastReceiver broadCastReceiver;// home键监听广播
	private accoutTimeOutBroadCastReceiver timeOutBroadCastReceiver;
	// 拨号弹出框选项
	private PopupWindow pop_dial;
	private View pop_dial_view;
	private ListView lv_nums;
	private Button button;
	private MyJpushReceiver myJpushReceiver;
	private String password;
	private String companyid;
	private boolean issavepass;
	private String call_type;
	/**
	 * Starts as RegistrationNone. onRestart registers with SIP again unless this value is
	 * RegistrationOk or RegistrationProgress.
	 */
	private LinphoneCore.RegistrationState mstate = RegistrationState.RegistrationNone;

	private CompanyInfo currentUser;

	/**
	 * The first connectivity broadcast this receiver gets only clears this flag, so the activity
	 * does not log in again on startup. Later broadcasts with an active network call
	 * netchangelogin.
	 */
	private boolean isfirstin = true;
	/**
	 * Holds the EditText that already has the watcher. Repeated onResume calls then add no second
	 * listener, while a new box instance still gets one.
	 */
	private EditText watchedSearch;// 已加内容改变监听的搜索框
	/**
	 * Set by isMyselfNumber and sent to the call screen as the "nState" extra. It is true only
	 * when the dialled number equals the user's own short number or mobile.
	 */
	private boolean nState;

	/**
	 * Taken from the launching intent's "timeout" extra. A non-null value puts the dial page in
	 * trial mode, where the remaining-time text replaces the search row.
	 */
	private String timeout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title window feature must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		MyApplication.getInstance().addActivity(this);

		mContext = MainActivity.this;
		// Every stored login value in this activity comes from the private "mference" preferences.
		mprePreferences = mContext.getSharedPreferences("mference", MODE_PRIVATE);
		name = mprePreferences.getString("name", "");
		token = mprePreferences.getString("accessToken", "");
		issavepass = mprePreferences.getBoolean("issavepass", false);
		call_type = mprePreferences.getString("call_type", "");
		// 设置别名
		JPushInterface.setAlias(mContext, name, aliasCallback);
		// 极光推送接收id
		myJpushReceiver = new MyJpushReceiver();
		IntentFilter jpushfilter = new IntentFilter();
		jpushfilter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
		jpushfilter.addAction("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
		// The category limits the JPush receiver to broadcasts aimed at this app's package.
		jpushfilter.addCategory("com.synerex.phonecloudplatform");

		registerReceiver(myJpushReceiver, jpushfilter);
		// fManager must be set before setTabSelection(0), because hideFragments builds its
		// transactions from it.
		fManager = getSupportFragmentManager();
		// The order matters: initView finds the views, initData attaches listeners to them, and
		// setTabSelection(0) changes their icons and adds the dial fragment.
		initView();
		initData();
		setTabSelection(0);
		// home键监听广播
		broadCastReceiver = new HomeKeyBroadCastReceiver();
		// The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra.
		// HomeKeyBroadCastReceiver reads that extra.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(broadCastReceiver, filter);
		// 账号过期
		timeOutBroadCastReceiver = new accoutTimeOutBroadCastReceiver();
		// One receiver handles account timeout, icon, record and company changes, network changes
		// and remaining-time updates, and dispatches on the action string.
		IntentFilter timefilter = new IntentFilter("com.synerex.phonecloudplatform.accounttimeout");
		timefilter.addAction("com.synerex.phonecloudplatform.iconchange");
		timefilter.addAction("com.synerex.phonecloudplatform.recordschanged");
		timefilter.addAction("com.synerex.phonecloudplatform.companychanged");
		timefilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		timefilter.addAction("com.synerex.phonecloudplatform.timeout");
		registerReceiver(timeOutBroadCastReceiver, timefilter);
		startService(new Intent(this, MobileAcountStatusService.class));
		checkversion();
		// Read after setTabSelection. onResume, which always follows onCreate, uses it to show the
		// trial text.
		timeout = getIntent().getStringExtra("timeout");
	}

	// 添加textView 内容改变监听(每个搜索框只加一次)
	private void initTextWatcher() {
		// Compares object identity, so the watcher is attached once for each EditText instance.
		if (DialFragment.et_search == watchedSearch) {
			return;
		}
		watchedSearch = DialFragment.et_search;
		DialFragment.et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 搜索名片
				if (DialFragment.et_search.length() > 0 && (DialFragment.curpage == 0)) {
					// Declared final because the row click listener below reads it, so click
					// positions map to the same list the adapter shows.
					final List<CompanyInfo> infos = new ArrayList<CompanyInfo>();
					DialFragment.companyFragment.exList.setVisibility(View.GONE);
					DialFragment.companyFragment.ll_search.setVisibility(View.VISIBLE);
					CompanySearchAdapter adapter;
					// With the keypad shown, the raw digits are matched, T9 columns included. With
					// it hidden, the text is upper-cased and matched without the T9 columns.
					if (Keyboard.isShown()) {
						infos.addAll(companyInfos(DialFragment.et_search.getText().toString()));
						adapter = new CompanySearchAdapter(infos, mContext, DialFragment.et_search.getText().toString(), true);
					} else {
						infos.addAll(companyInfosNoSimple(DialFragment.et_search.getText().toString().toUpperCase(Locale.getDefault())));
						adapter = new CompanySearchAdapter(infos, mContext, DialFragment.et_search.getText().toString().toUpperCase(Locale.getDefault()), false);
					}

					DialFragment.companyFragment.lv_search.setAdapter(adapter);
					DialFragment.companyFragment.lv_search.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(mContext, PersonalDetailsActivity.class);
							intent.putExtra("iconphoto", infos.get(position).getEnterprise_staff_img());
							intent.putExtra("uName", infos.get(position).getEnterprise_staff_name());// 姓名
							intent.putExtra("cName", infos.get(position).getEnterprise_name());
							intent.putExtra("fDeptment", infos.get(position).getEnterprise_staff_deptment());
							intent.putExtra("short", infos.get(position).getEnterprise_staff_subext());
							intent.putExtra("fErpext", infos.get(position).getEnterprise_staff_erpext());
							intent.putExtra("fExtension", infos.get(position).getEnterprise_staff_extension());// 分机
							intent.putExtra("fMobile", infos.get(position).getEnterprise_staff_mobile());// 电话
							intent.putExtra("isshow", infos.get(position).getEnterprise_staff_mobile_hidden_flg());
							intent.putExtra("position", infos.get(position).getEnterprise_staff_position());// 职位
							intent.putExtra("pid", infos.get(position).getEnterprise_staff_id());// 人员ID
							mContext.startActivity(intent);
						}
					});
				}
				// 搜索本地通讯录
				else if (DialFragment.et_search.length() > 0 && (DialFragment.curpage == 1) && (DialFragment.localFragment.listcontactName.size() > 0)) {
					DialFragment.localFragment.rl_local.setVisibility(View.GONE);
					DialFragment.localFragment.lv_local_search.setVisibility(View.VISIBLE);

					final List<PhoneBook> infos = new ArrayList<PhoneBook>();
					if (Keyboard.isShown()) {
						infos.addAll(selectlocalbykey(DialFragment.et_search.getText().toString().toUpperCase(Locale.getDefault()), DialFragment.localFragment.listcontactName,
								true));
					} else {
						infos.addAll(selectlocalbykey(DialFragment.et_search.getText().toString().toUpperCase(Locale.getDefault()), DialFragment.localFragment.listcontactName,
								false));
					}
					final LocalSearchAdapter localSearchAdapter = new LocalSearchAdapter(MainActivity.this, infos);
					DialFragment.localFragment.lv_local_search.setAdapter(localSearchAdapter);
					DialFragment.localFragment.lv_local_search.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (Keyboard.isShown()) {
								Keyboard.setVisibility(View.GONE);
							}
							if (bottomPhoneColumn.isShown()) {
								bottomPhoneColumn.setVisibility(View.GONE);
							}
							if (!bottomNavigation.isShown()) {
								bottomNavigation.setVisibility(View.VISIBLE);
							}
							// The numbers are read from the contacts provider when the row is
							// clicked, not when the list is built.
							final List<String> numbers = getnums(localSearchAdapter.getPhoneBooks().get(position));
							final String name = localSearchAdapter.getPhoneBooks().get(position).getName();
							// 拨打点击外线
							if (numbers.isEmpty()) {
								Toast.makeText(MainActivity.this, "该联系人无电话号码", Toast.LENGTH_SHORT).show();
							} else {
								lv_nums.setAdapter(new SelectNumsAdapter(numbers, MainActivity.this));
								// A second tap while the popup is open only closes it, without
								// showing the new numbers.
								if (pop_dial.isShowing()) {
									pop_dial.dismiss();
								} else {
									pop_dial.showAtLocation(DialFragment.localFragment.lv_local_search, Gravity.BOTTOM, 0, 0);
								}
								lv_nums.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										DialFragment.et_search.setText("");
										bottomNavigation.setVisibility(View.VISIBLE);
										bottomPhoneColumn.setVisibility(View.GONE);
										// Removes dashes and spaces, then a leading +86. For
										// example "+86 123-4567" becomes "+861234567" and then
										// "1234567".
										String number = numbers.get(position).replaceAll("-", "").replaceAll(" ", "");
										if (number.startsWith("+86")) {
											number = number.substring(3).trim();
										}
										DoubleCallBase callBase = new DoubleCallBase();
										// A call_type of "2" places a single call and opens no
										// call screen. Any other value places a double call and
										// opens the call screen through Start.
										if ("2".equals(call_type)) {
											callBase.SingleCall(number, mContext);
										} else {
											callBase.DoubleCall(number);
											Start(number, name);
										}
										pop_dial.dismiss();
									}
								});
							}
						}
					});
				} else {
					// Also runs when the box is emptied, for example after a call clears it.
					// localFragment is null-checked here, but companyFragment is used directly.
					DialFragment.companyFragment.exList.setVisibility(View.VISIBLE);
					DialFragment.companyFragment.ll_search.setVisibility(View.GONE);
					if (DialFragment.localFragment != null) {
						DialFragment.localFragment.rl_local.setVisibility(View.VISIBLE);
						DialFragment.localFragment.lv_local_search.setVisibility(View.GONE);
					}
				}
			};

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Returns 0 when parsing fails for any reason, including null or non-numeric text. "5040"
	 * gives 5040.
	 */
	public int StringToInt(String number) {
		int a = 0;
		try {
			a = Integer.parseInt(number);
		} catch (Exception e) {
		}
		return a;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// The number-choice popup is built once here and reused for every contact click, so only
		// its adapter and item listener change.
		pop_dial_view = LayoutInflater.from(mContext).inflate(R.layout.pop_select_nums, null);
		lv_nums = (ListView) pop_dial_view.findViewById(R.id.lv_nums);
		button = (Button) pop_dial_view.findViewById(R.id.btn_cancel);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_dial.dismiss();
			}
		});
		pop_dial = makePopupWindow(pop_dial_view);
		dial = (ImageView) findViewById(R.id.iv_dial);
		meeting = (ImageView) findViewById(R.id.iv_meeting);
		help = (ImageView) findViewById(R.id.iv_help);
		more = (ImageView) findViewById(R.id.iv_more);
		iv_hidden = (ImageView) findViewById(R.id.iv_hidden);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		Keyboard = (FrameLayout) findViewById(R.id.Keyboard);
		bottomNavigation = (LinearLayout) findViewById(R.id.bottom_navigation);
		bottomPhoneColumn = (LinearLayout) findViewById(R.id.bottom_Phone_Column);
	}

	// 根据phonebook 获取电话号码
	private List<String> getnums(PhoneBook p) {
		// 该联系人的号码信息
		List<String> phoneNumbers = new ArrayList<String>();
		String phoneCount = p.getPhoneconut();
		ContentResolver cr = getContentResolver();
		// A count of "0" skips the query, so the method returns an empty list and the caller shows
		// the "no phone number" toast.
		if (!phoneCount.equals("0")) {
			// Selects the contact's phone rows by its contact id.
			Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + p.getId(), null, null);
			if (phones.moveToFirst()) {
				do {
					// The regex \s removes all whitespace as well as dashes, so "123 45-67"
					// becomes "1234567".
					String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("-", "").replaceAll("\\s", "");
					phoneNumbers.add(phoneNumber);
				} while (phones.moveToNext());
			}
			phones.close();
		}

		return phoneNumbers;
	}

	// 查询数据库，将符合条件的号码添加到联系人中
	private List<CompanyInfo> companyInfos(String s) {
		// Filters in two stages. An SQL LIKE '%s%' match on seven columns is followed by a Java
		// check that keeps a row only if the pinyin_simple_t9, password or name column contains
		// the first character of s, or the subext or mobile column contains all of s. The caller
		// only passes non-empty text, which subSequence(0, 1) requires.
		List<CompanyInfo> infos = new ArrayList<CompanyInfo>();
		SQLiteDatabase companyinfodb = CompanyInfoDbHelper.Instance(mContext);
		// The search text goes in as bind arguments, not into the SQL string. The % and _
		// characters in it still act as LIKE wildcards.
		Cursor cursor = companyinfodb.rawQuery("select * from companyinfo where "
				+ "enterprise_staff_subext like ? or pinyin_all_t9 like ? or pinyin_simple_t9 like ? or enterprise_staff_mobile like ? or enterprise_staff_name like ? or enterprise_staff_password like ? or pinyin_all like ?",
				new String[] { "%" + s + "%", "%" + s + "%", "%" + s + "%", "%" + s + "%", "%" + s + "%", "%" + s + "%", "%" + s + "%" });
		if (cursor.moveToFirst()) {
			// Visits each row by absolute position, so moveToFirst only serves to detect an empty
			// result.
			for (int i = 0; i < cursor.getCount(); i++) {
				CompanyInfo info = new CompanyInfo();
				cursor.moveToPosition(i);
				info.setEnterprise_staff_name(cursor.getString(cursor.getColumnIndex("enterprise_staff_name")));
				info.setEnterprise_staff_mobile(cursor.getString(cursor.getColumnIndex("enterprise_staff_mobile")));
				info.setEnterprise_staff_subext(cursor.getString(cursor.getColumnIndex("enterprise_staff_subext")));
				info.setEnterprise_staff_extension(cursor.getString(cursor.getColumnIndex("enterprise_staff_extension")));
				info.setEnterprise_staff_img(cursor.getString(cursor.getColumnIndex("enterprise_staff_img")));
				info.setEnterprise_name(cursor.getString(cursor.getColumnIndex("enterprise_name")));
				info.setEnterprise_staff_erpext(cursor.getString(cursor.getColumnIndex("enterprise_staff_erpext")));
				info.setEnterprise_staff_deptment(cursor.getString(cursor.getColumnIndex("enterprise_staff_deptment")));
				info.setEnterprise_staff_mobile_hidden_flg(cursor.getString(cursor.getColumnIndex("enterprise_staff_mobile_hidden_flg")));
				info.setEnterprise_staff_position(cursor.getString(cursor.getColumnIndex("enterprise_staff_position")));
				info.setEnterprise_staff_id(cursor.getString(cursor.getColumnIndex("enterprise_staff_id")));
				info.setEnterprise_staff_password(cursor.getString(cursor.getColumnIndex("enterprise_staff_password")));
				info.setPinyin_simple_t9(cursor.getString(cursor.getColumnIndex("pinyin_simple_t9")));
				info.setPinyin_simple(cursor.getString(cursor.getColumnIndex("pinyin_simple")));
				info.setPinyin_all(cursor.getString(cursor.getColumnIndex("pinyin_all")));
				info.setPinyin_all_t9(cursor.getString(cursor.getColumnIndex("pinyin_all_t9")));
				// For example, with s = "23", a row reached through pinyin_all_t9 is kept only if
				// pinyin_simple_t9, password or name contains "2", or subext or mobile contains
				// "23".
				if (info.getPinyin_simple_t9().contains(s.subSequence(0, 1)) || info.getEnterprise_staff_password().contains(s.subSequence(0, 1))
						|| info.getEnterprise_staff_name().contains(s.subSequence(0, 1)) || info.getEnterprise_staff_subext().contains(s) || info.getEnterprise_staff_mobile().contains(s)) {
					infos.add(info);
				}
			}
		}
		cursor.close();
		// The database from CompanyInfoDbHelper.Instance is closed after every search.
		companyinfodb.close();
		return infos;
	}

	// 非小键盘输入时搜索（不匹配T9字段）
	private List<CompanyInfo> companyInfosNoSimple(String s) {
		// The caller passes upper-cased text. The SQL stage covers five columns and no T9 column,
		// and the Java stage applies the same check as companyInfos without the T9 test.
		List<CompanyInfo> infos = new ArrayList<CompanyInfo>();
		SQLiteDatabase companyinfodb = CompanyInfoDbHelper.Instance(mContext);
		Cursor cursor = companyinfodb.rawQuery("select * from companyinfo where "
				+ "enterprise_staff_subext like ? or enterprise_staff_mobile like ? or enterprise_staff_name like ? or enterprise_staff_password like ? or pinyin_all like ?", new String[] { "%" + s + "%",
				"%" + s + "%", "%" + s + "%", "%" + s + "%", "%" + s + "%" });
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				CompanyInfo info = new CompanyInfo();
				cursor.moveToPosition(i);
				info.setEnterprise_staff_name(cursor.getString(cursor.getColumnIndex("enterprise_staff_name")));
				info.setEnterprise_staff_mobile(cursor.getString(cursor.getColumnIndex("enterprise_staff_mobile")));
				info.setEnterprise_staff_subext(cursor.getString(cursor.getColumnIndex("enterprise_staff_subext")));
				info.setEnterprise_staff_extension(cursor.getString(cursor.getColumnIndex("enterprise_staff_extension")));
				info.setEnterprise_staff_img(cursor.getString(cursor.getColumnIndex("enterprise_staff_img")));
				info.setEnterprise_name(cursor.getString(cursor.getColumnIndex("enterprise_name")));
				info.setEnterprise_staff_erpext(cursor.getString(cursor.getColumnIndex("enterprise_staff_erpext")));
				info.setEnterprise_staff_deptment(cursor.getString(cursor.getColumnIndex("enterprise_staff_deptment")));
				info.setEnterprise_staff_mobile_hidden_flg(cursor.getString(cursor.getColumnIndex("enterprise_staff_mobile_hidden_flg")));
				info.setEnterprise_staff_position(cursor.getString(cursor.getColumnIndex("enterprise_staff_position")));
				info.setEnterprise_staff_id(cursor.getString(cursor.getColumnIndex("enterprise_staff_id")));
				info.setEnterprise_staff_password(cursor.getString(cursor.getColumnIndex("enterprise_staff_password")));
				info.setPinyin_simple_t9(cursor.getString(cursor.getColumnIndex("pinyin_simple_t9")));
				info.setPinyin_simple(cursor.getString(cursor.getColumnIndex("pinyin_simple")));
				info.setPinyin_all(cursor.getString(cursor.getColumnIndex("pinyin_all")));
				info.setPinyin_all_t9(cursor.getString(cursor.getColumnIndex("pinyin_all_t9")));

				if (info.getEnterprise_staff_password().contains(s.subSequence(0, 1)) || info.getEnterprise_staff_name().contains(s.subSequence(0, 1))
						|| info.getEnterprise_staff_subext().contains(s) || info.getEnterprise_staff_mobile().contains(s)) {
					infos.add(info);
				}
			}
		}
		cursor.close();
		companyinfodb.close();
		return infos;
	}

	// 根据关键字筛选本地联系人（只比较第一个号码）
	private List<PhoneBook> selectlocalbykey(String key, List<PhoneBook> phoneBooks, Boolean isshow) {
		// The caller upper-cases the key, which leaves digits unchanged. With isshow true it
		// compares the full and initials T9 strings. With false it compares simple pinyin and
		// pinyinnodiao. Both modes also compare the name.
		List<PhoneBook> matchedBooks = new ArrayList<PhoneBook>();
		if (isshow) {
			for (PhoneBook p : phoneBooks) {
				if (p.getPinyinall_t9().contains(key) || p.getPinyinsimple_t9().contains(key) || (p.getName() != null && p.getName().contains(key))) {
					matchedBooks.add(p);
				} else if (p.getNumbers() != null) {
					// The break ends the loop after its first pass, so only a contact's first
					// number is compared. A contact whose key appears only in its second number is
					// not matched.
					for (String string : p.getNumbers()) {
						if (string.contains(key)) {
							matchedBooks.add(p);
						}
						break;
					}
				}
			}
		} else {
			for (PhoneBook p : phoneBooks) {
				if (p.getPinyin_simple().contains(key) || p.getPinyinnodiao().contains(key) || (p.getName() != null && p.getName().contains(key))) {
					matchedBooks.add(p);
				} else if (p.getNumbers() != null) {
					for (String string : p.getNumbers()) {
						if (string.contains(key)) {
							matchedBooks.add(p);
						}
						break;
					}
				}
			}
		}
		return matchedBooks;
	}

	private void initData() {
		// All tab and keypad views share mListener, which dispatches on the view id.
		dial.setOnClickListener(mListener);
		meeting.setOnClickListener(mListener);
		help.setOnClickListener(mListener);
		more.setOnClickListener(mListener);
		iv_delete.setOnClickListener(mListener);
		iv_delete.setOnLongClickListener(this);
		iv_hidden.setOnClickListener(mListener);
		iv_call.setOnClickListener(mListener);
		findViewById(R.id.keyboard1).setOnClickListener(mListener);
		findViewById(R.id.keyboard2).setOnClickListener(mListener);
		findViewById(R.id.keyboard3).setOnClickListener(mListener);
		findViewById(R.id.keyboard4).setOnClickListener(mListener);
		findViewById(R.id.keyboard5).setOnClickListener(mListener);
		findViewById(R.id.keyboard6).setOnClickListener(mListener);
		findViewById(R.id.keyboard7).setOnClickListener(mListener);
		findViewById(R.id.keyboard8).setOnClickListener(mListener);
		findViewById(R.id.keyboard9).setOnClickListener(mListener);
		findViewById(R.id.keyboardx).setOnClickListener(mListener);
		findViewById(R.id.keyboard0).setOnClickListener(mListener);
		findViewById(R.id.keyboardj).setOnClickListener(mListener);
	}

	/**
	 * Receives the JPush alias result. Code 0 does nothing. Code 6002 posts message 3 after 20 s,
	 * and that message calls setAlias with this same callback, so retries go on every 20 s while
	 * 6002 keeps coming back.
	 */
	private TagAliasCallback aliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int arg0, String arg1, Set<String> arg2) {
			Log.i("jpush", "jpush" + arg0);
			switch (arg0) {
			case 0:
				break;
			case 6002:
				handler.sendEmptyMessageDelayed(3, 20 * 1000);
				break;
			}
		}
	};
	public OnClickListener mListener = new OnClickListener() {
		public void onClick(View v) {
			// Reads the box before the switch, so for a digit key dialNumber holds the text from
			// before that digit.
			dialNumber = DialFragment.et_search.getText().toString().trim();
			switch (v.getId()) {
			case R.id.keyboard1:
				keyPressed(KeyEvent.KEYCODE_1);
				break;
			case R.id.keyboard2:
				keyPressed(KeyEvent.KEYCODE_2);
				break;
			case R.id.keyboard3:
				keyPressed(KeyEvent.KEYCODE_3);
				break;
			case R.id.keyboard4:
				keyPressed(KeyEvent.KEYCODE_4);
				break;
			case R.id.keyboard5:
				keyPressed(KeyEvent.KEYCODE_5);
				break;
			case R.id.keyboard6:
				keyPressed(KeyEvent.KEYCODE_6);
				break;
			case R.id.keyboard7:
				keyPressed(KeyEvent.KEYCODE_7);
				break;
			case R.id.keyboard8:
				keyPressed(KeyEvent.KEYCODE_8);
				break;
			case R.id.keyboard9:
				keyPressed(KeyEvent.KEYCODE_9);
				break;
			case R.id.keyboardx:
				keyPressed(KeyEvent.KEYCODE_STAR);
				break;
			case R.id.keyboard0:
				keyPressed(KeyEvent.KEYCODE_0);
				break;
			case R.id.keyboardj:
				keyPressed(KeyEvent.KEYCODE_POUND);
				break;
			case R.id.iv_more:
				setTabSelection(3);
				break;
			case R.id.iv_dial:
				setTabSelection(0);
				break;
			case R.id.iv_meeting:
				setTabSelection(1);
				break;
			case R.id.iv_help:
				setTabSelection(2);
				break;
			case R.id.iv_hidden:
				// Toggles the keypad. Hiding it also restores the tab bar and clears the box, and
				// clearing the box makes the watcher restore the lists.
				if (Keyboard.getVisibility() == View.GONE) {
					iv_hidden.setImageDrawable(getResources().getDrawable(R.drawable.hiddle_bl));
					Keyboard.setVisibility(View.VISIBLE);
				} else {
					iv_hidden.setImageDrawable(getResources().getDrawable(R.drawable.hiddle_bl));
					Keyboard.setVisibility(View.GONE);
					bottomNavigation.setVisibility(View.VISIBLE);
					bottomPhoneColumn.setVisibility(View.GONE);
					DialFragment.et_search.setText(null);
					if (DialFragment.et_search.getText().length() > 0) {
						DialFragment.et_search.setText(null);
					}
				}
				break;
			case R.id.iv_call:
				// Read again from preferences on each call, because a network re-login can store a
				// new call_type through Setconfig.
				call_type = mprePreferences.getString("call_type", "");
				// myselfNumber() 判断是否拨打自己号码
				if (isMyselfNumber()) {
					GetSubext();
					if (subextIcon != null) {
						SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
					} else {
						subextIcon = "tup";
						SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
					}
				}
				else {
					try {
						// 判断输入的电话号码是否是正确的号码
						if (dialNumber.length() != 3 && dialNumber.length() != 5 && dialNumber.length() != 8 && dialNumber.length() != 11 && dialNumber.length() != 12) {
							setDialog("请输入正确的电话号码");
						} else {
							DoubleCallBase callBase = new DoubleCallBase();
							String netType = callBase.getNetWorkState(mContext);
							// getNetWorkState returns the string "null" when there is no
							// connection, so this tests the text, not a null reference.
							if ("null".equals(netType)) {
								Toast.makeText(mContext, "网络连接已断开，请检查网络设置！", Toast.LENGTH_LONG).show();
							} else {
								// A three-digit short number is looked up among the staff and the
								// call goes to that person's mobile. If nobody matches, the error
								// dialog shows.
								if (dialNumber.length() == 3) {
									// 3位短号，查找对应分机
									GetSubext();
									if (currentUser != null) {
										if ("2".equals(call_type)) {
											callBase.SingleCall(subextMobile, mContext);
										} else {
											callBase.DoubleCall(subextMobile);// 拨打用户分机
											SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
										}
									} else {
										setDialog("请输入正确的电话号码");// sub not exsit
									}
								} else if (dialNumber.length() == 5) {
									// 号码个数为5位
									if ("2".equals(call_type)) {
										callBase.SingleCall(dialNumber, mContext);
									} else {
										callBase.DoubleCall(dialNumber);
									}
									subextIcon = "tup";
									subextName = dialNumber;
									subext = "";
									subextExtension = "";
									// 进入呼叫交互界面
									SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
								} else if (dialNumber.length() == 8) {
									// 拨打本地固话
									subextIcon = "tup";
									subextName = dialNumber;
									subext = "";
									subextExtension = "";
									if ("2".equals(call_type)) {
										callBase.SingleCall(dialNumber, mContext);
									} else {
										callBase.DoubleCall(dialNumber);
										// 进入呼叫交互界面
										SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
									}
								} else if (dialNumber.length() == 11 && currentUser != null) {
									// 拨打号码为11位
									if ("2".equals(call_type)) {
										callBase.SingleCall(dialNumber, mContext);
									} else {
										callBase.DoubleCall(dialNumber);
										// 进入呼叫交互界面
										SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
									}
								} else {
									subextIcon = "tup";
									subext = "";
									subextName = dialNumber;
									subextExtension = "";
									// 拨打外部电话号码
									Boolean isMobile = Utils.IsMobiPhoneNum(dialNumber);
									if (isMobile) {
										if ("2".equals(call_type)) {
											callBase.SingleCall(dialNumber, mContext);
										} else {
											callBase.DoubleCall(dialNumber);
											// 进入呼叫交互界面
											SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
										}
									} else {
										Boolean isFixedLine = Utils.isFixed(dialNumber);
										if (isFixedLine) {
											if ("2".equals(call_type)) {
												callBase.SingleCall(dialNumber, mContext);
											} else {
												callBase.DoubleCall(dialNumber);
												SetStart(subextName, dialNumber, subextIcon, subext, subextExtension);
											}
										} else {
											setDialog("不是正确的电话号码");
										}
									}
								}
								// Clears the lookup state after each dial attempt, so the next
								// call cannot reuse the previous person's name or icon.
								currentUser = null;
								subextName = null;
								dialNumber = "";
								subextIcon = "";
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs on every path, error dialogs included. Clearing the box also brings the tab
				// bar back.
				DialFragment.et_search.setText("");
				bottomNavigation.setVisibility(View.VISIBLE);
				bottomPhoneColumn.setVisibility(View.GONE);
				break;
			case R.id.iv_delete:
				// 这里的删除时一个个字符的删除
				if (DialFragment.et_search.length() > 0) {
					keyPressed(KeyEvent.KEYCODE_DEL);
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 弹出层，提示信息
	 * 
	 */
	private void setDialog(String mContent) {
		// The dialog field is replaced on every call. Its OK button dismisses whichever dialog the
		// field holds at that moment.
		dialog = new UtilsDialog(mContext, R.style.Theme_dialog, mContent, new LeaveUtilsDialogListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.bt_uitls_ok:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;

				default:
					break;
				}
			}
		});
		dialog.show();
	}

	// 拨打号码是否是本人
	public boolean isMyselfNumber() {
		// Resets nState first, so it reflects only the current dial. An empty dialNumber never
		// matches, even when the stored values are empty.
		boolean flag = false;
		nState = false;
		mprePreferences = mContext.getSharedPreferences("mference", MODE_PRIVATE);
		// Compares with the stored short number ("subext") and the login name, which is the mobile
		// number used to log in.
		String ownSubext = mprePreferences.getString("subext", "");
		String ownMobile = mprePreferences.getString("name", "");
		if (dialNumber.length() != 0 && (dialNumber.equals(ownSubext) || dialNumber.equals(ownMobile))) {
			flag = true;
			nState = true;
		}
		return flag;
	}

	/**
	 * 模拟按键，将输入送到搜索框
	 * 
	 * @param keyCode
	 */
	private void keyPressed(int keyCode) {
		// A focused box means the user was typing with the soft keyboard. The keypad then clears
		// focus and text, so its digits start from an empty box.
		if (DialFragment.et_search.isFocused()) {
			DialFragment.et_search.clearFocus();
			DialFragment.et_search.setText("");
		}

		// A synthetic KEY_DOWN lets the EditText's own key handling insert the digit or delete at
		// the cursor, and that also fires the search watcher.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		DialFragment.et_search.onKeyDown(keyCode, event);

		if (DialFragment.et_search.length() > 0) {
			bottomNavigation.setVisibility(View.GONE);
			bottomPhoneColumn.setVisibility(View.VISIBLE);
			// In trial mode the search row is shown only while there is input. An empty box brings
			// back the remaining-time text.
			if (timeout != null) {
				DialFragment.rl_search.setVisibility(View.VISIBLE);
				DialFragment.tv_timeout.setVisibility(View.GONE);
			}
			// At exactly 11 digits it looks the number up among staff mobiles in advance, so the
			// call button's 11-digit branch can tell whether currentUser is set.
			if (DialFragment.et_search.length() == 11) {
				GetSubext();
			}
		} else {
			bottomPhoneColumn.setVisibility(View.GONE);
			bottomNavigation.setVisibility(View.VISIBLE);
			if (timeout != null) {
				DialFragment.rl_search.setVisibility(View.GONE);
				DialFragment.tv_timeout.setVisibility(View.VISIBLE);
			}

		}
	}

	// 获取分机
	private void GetSubext() {
		// Builds a new map from every group on each call. Three characters are keyed by short
		// number and anything else by mobile. With duplicate keys the last entry wins.
		List<List<CompanyInfo>> child = MyApplication.getInstance().getChildData();
		Map<String, CompanyInfo> users = new HashMap<String, CompanyInfo>();
		String enterNumber = DialFragment.et_search.getText().toString().trim();
		if (enterNumber.length() == 3) {
			for (List<CompanyInfo> c : child) {
				for (CompanyInfo user : c) {
					users.put(user.getEnterprise_staff_subext(), user);
				}
			}
		} else {
			for (List<CompanyInfo> c : child) {
				for (CompanyInfo user : c) {
					users.put(user.getEnterprise_staff_mobile(), user);
				}
			}
		}
		try {
			// With no match, currentUser becomes null, but the subext fields keep their earlier
			// values.
			currentUser = users.get(enterNumber);
			if (currentUser != null) {
				subextName = currentUser.getEnterprise_staff_name();
				subextMobile = currentUser.getEnterprise_staff_mobile();
				subextExtension = currentUser.getEnterprise_staff_extension();
				subext = currentUser.getEnterprise_staff_subext();
				subextIcon = currentUser.getEnterprise_staff_img();// 1_173.JPG
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 字符截取
	private String StringIntercept(String st) {
		// Returns the text between the first "_" and the first ".", so "1_173.JPG" gives "173".
		// The literal "null" is returned unchanged. With no "_" the result starts at index 0, and
		// a "." is required for substring to succeed.
		if (!"null".equals(st)) {
			int m = st.indexOf("_");
			int n = st.indexOf(".");
			return st.substring(m + 1, n);
		}
		return st;
	}

	/**
	 * 长按删除键清空输入
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returns true only when it cleared some text. On an empty box the long press is left
		// unhandled, so the normal click also fires.
		boolean handled = false;
		Editable digits = DialFragment.et_search.getText();
		switch (v.getId()) {
		case R.id.iv_delete:
			if (DialFragment.et_search.length() > 0) {
				digits.clear();
				// Clears the pressed state, since the long press consumed the touch.
				iv_delete.setPressed(false);
				bottomNavigation.setVisibility(View.VISIBLE);
				bottomPhoneColumn.setVisibility(View.GONE);
				handled = true;
			}
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * 不保存界面状态
	 */
	protected void onSaveInstanceState(Bundle paramBundle) {

	}

	/**
	 * 返回键双击退出，其他按键不处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is acted on. Every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * 进入呼叫界面
	 */
	private void SetStart(String subextName, String number, String subextIcon, String subext, String subextExtension) {
		CallBean mBean = new CallBean();
		mBean.setName(subextName);
		mBean.setNumber(number);
		mBean.setLnumber(subextExtension);
		mBean.setSnumber(subext);
		// Values longer than five characters are taken as a photo file name and reduced to its
		// middle part plus ".JPG". "tup" and "" are passed as they are.
		if (subextIcon.length() > 5) {
			String icon = StringIntercept(subextIcon) + ".JPG";
			mBean.setPicon(icon);
		} else {
			mBean.setPicon(subextIcon);
		}
		Intent intent = new Intent(mContext, CallInterfaceActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CompanyFragment", mBean);
		intent.putExtras(mBundle);
		// Tells the call screen whether the user dialled their own number, as set by
		// isMyselfNumber.
		intent.putExtra("nState", nState);
		startActivity(intent);
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		// The first press arms the exit flag and shows a toast. A second press within 2000 ms runs
		// the shutdown in the else branch.
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			// SIP errors are caught, so stopping the services and exiting still run.
			try {
				LinphoneDeveloper.instance().UnRegister();
				LinphoneDeveloper.instance().UnInitial();
			} catch (Exception e) {
				e.printStackTrace();
			}
			stopService(new Intent(this, MyCallStatusService.class));
			stopService(new Intent(this, ExperienceTimeoutService.class));
			// Without a saved password, exiting wipes the caches, the preferences, the avatars and
			// the company table, so the next start needs a full login.
			if (!issavepass) {
				clearData();
			}
			MyApplication.getInstance().exit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the three receivers registered in onCreate, in any order. Each was
		// registered once, so each is removed once.
		unregisterReceiver(broadCastReceiver);
		unregisterReceiver(timeOutBroadCastReceiver);
		unregisterReceiver(myJpushReceiver);
		if (dialFragment != null) {
			dialFragment = null;
		}
		if (meetingFragment != null) {
			meetingFragment = null;
		}
		if (helpFragment != null) {
			helpFragment = null;
		}
		if (moreFargment != null) {
			moreFargment = null;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。 0 = 拨号, 1 = 会议, 2 = 帮助, 3 = 更多。
	 */
	private void setTabSelection(int index) {
		// This transaction is never committed. hideFragments starts and commits its own.
		ft = fManager.beginTransaction();
		switch (index) {
		case 0:
			// Tapping the dial tab while it is already selected toggles the keypad and its icon
			// instead of switching fragments. A non-empty box keeps the call bar visible.
			if (curIndex == 0) {
				if (Keyboard.isShown()) {
					Keyboard.setVisibility(View.GONE);
					dial.setImageDrawable(getResources().getDrawable(R.drawable.ipone_bl));
				} else {
					Keyboard.setVisibility(View.VISIBLE);
					dial.setImageDrawable(getResources().getDrawable(R.drawable.call_up));
					DialFragment.et_search.clearFocus();
				}
				if (DialFragment.et_search.length() > 0) {
					bottomNavigation.setVisibility(View.GONE);
					bottomPhoneColumn.setVisibility(View.VISIBLE);
				}
			} else {
				meeting.setImageDrawable(getResources().getDrawable(R.drawable.meeting));
				help.setImageDrawable(getResources().getDrawable(R.drawable.help));
				more.setImageDrawable(getResources().getDrawable(R.drawable.more));
				dial.setImageDrawable(getResources().getDrawable(R.drawable.ipone_bl));
				hideFragments(0);
			}
			curIndex = 0;
			break;
		case 1:
			// Tabs 1 to 3 act only on a real switch. Each hides the keypad and clears the box,
			// which makes the watcher restore the dial lists.
			if (curIndex != 1) {
				meeting.setImageDrawable(getResources().getDrawable(R.drawable.meeting_bl));
				dial.setImageDrawable(getResources().getDrawable(R.drawable.ipone));
				help.setImageDrawable(getResources().getDrawable(R.drawable.help));
				more.setImageDrawable(getResources().getDrawable(R.drawable.more));
				Keyboard.setVisibility(View.GONE);
				DialFragment.et_search.setText("");
				hideFragments(1);
				curIndex = 1;
			}
			break;
		case 2:
			if (curIndex != 2) {
				help.setImageDrawable(getResources().getDrawable(R.drawable.help_bl));
				meeting.setImageDrawable(getResources().getDrawable(R.drawable.meeting));
				more.setImageDrawable(getResources().getDrawable(R.drawable.more));
				dial.setImageDrawable(getResources().getDrawable(R.drawable.ipone));
				Keyboard.setVisibility(View.GONE);
				DialFragment.et_search.setText("");
				hideFragments(2);
				curIndex = 2;
			}
			break;
		case 3:
			if (curIndex != 3) {
				more.setImageDrawable(getResources().getDrawable(R.drawable.more_bl));
				meeting.setImageDrawable(getResources().getDrawable(R.drawable.meeting));
				dial.setImageDrawable(getResources().getDrawable(R.drawable.ipone));
				help.setImageDrawable(getResources().getDrawable(R.drawable.help));
				Keyboard.setVisibility(View.GONE);
				DialFragment.et_search.setText("");
				hideFragments(3);
				curIndex = 3;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击下面的button 对fragment进行显示或隐藏
	 * 
	 * 
	 * @param i
	 */
	private void hideFragments(int i) {
		// Hides the other fragments that exist, then adds the target on its first visit or shows
		// it after that. commit() is asynchronous, so the change takes effect on a later
		// main-thread pass.
		ft = fManager.beginTransaction();
		switch (i) {
		case 0:
			// 用于隐藏碎片
			if (meetingFragment != null) {
				ft.hide(meetingFragment);
			}
			if (helpFragment != null) {
				ft.hide(helpFragment);
			}
			if (moreFargment != null) {
				ft.hide(moreFargment);
			}
			// 对拨号盘碎片进行添加删除操作
			if (dialFragment == null) {
				dialFragment = new DialFragment();
				ft.add(R.id.fl_content, dialFragment);
			} else {
				ft.show(dialFragment);
			}
			ft.commit();
			break;
		case 1:
			if (dialFragment != null) {
				ft.hide(dialFragment);
			}
			if (helpFragment != null) {
				ft.hide(helpFragment);
			}
			if (moreFargment != null) {
				ft.hide(moreFargment);
			}
			if (meetingFragment == null) {
				meetingFragment = new MeetingFragment();
				ft.add(R.id.fl_content, meetingFragment);
			} else {
				ft.show(meetingFragment);
			}
			ft.commit();
			break;
		case 2:
			if (dialFragment != null) {
				ft.hide(dialFragment);
			}
			if (meetingFragment != null) {
				ft.hide(meetingFragment);
			}
			if (moreFargment != null) {
				ft.hide(moreFargment);
			}
			if (helpFragment == null) {
				helpFragment = new HelpFragment();
				ft.add(R.id.fl_content, helpFragment);
			} else {
				ft.show(helpFragment);
			}
			ft.commit();
			break;
		case 3:
			if (dialFragment != null) {
				ft.hide(dialFragment);
			}
			if (meetingFragment != null) {
				ft.hide(meetingFragment);
			}
			if (helpFragment != null) {
				ft.hide(helpFragment);
			}
			if (moreFargment == null) {
				moreFargment = new MoreFragment();
				ft.add(R.id.fl_content, moreFargment);
			} else {
				// The "more" tab is the only one recreated on each visit: the old instance is
				// removed and a new MoreFragment added, so its content is rebuilt.
				ft.remove(moreFargment);
				moreFargment = new MoreFragment();
				ft.add(R.id.fl_content, moreFargment);
			}
			ft.commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Asks for SIP registration when the activity comes back from the stopped state, unless
		// mstate says it is registered or registering.
		if (mstate != RegistrationState.RegistrationOk && mstate != RegistrationState.RegistrationProgress) {
			LinphoneDeveloper.instance().Register();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause, so the analytics library records this
		// screen's sessions.
		MobclickAgent.onResume(this);
		if (dialFragment != null) {
			Log.i("hdd", "主页面通讯录是否隐藏" + dialFragment.isHidden());
		}
		if (timeout != null) {
			try {
				// Parses the launch extra as an integer and formats it with Utils.secToTime. Text
				// that is not a number is caught, and the views then stay as they were.
				DialFragment.tv_timeout.setText("剩余体验时间还剩" + Utils.secToTime(Integer.parseInt(timeout)) + "，请进入申请转正。");
				DialFragment.rl_search.setVisibility(View.GONE);
				DialFragment.tv_timeout.setVisibility(View.VISIBLE);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			DialFragment.rl_search.setVisibility(View.VISIBLE);
			DialFragment.tv_timeout.setVisibility(View.GONE);
		}
		// Called here, not in onCreate, because et_search belongs to the DialFragment view. The
		// asynchronous commit in onCreate has not built that view yet when onCreate runs.
		initTextWatcher();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 账号或密码错误或体验时间过期，清除所有的缓存记录
	 */
	public void clearData() {
		// Clears the image loader's disk and memory caches, the preferences, both avatar folders
		// and every row of the companyinfo table, in that order.
		ImageLoader imageLoader = ImgLoaderU.getImageLoader(mContext);
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
		mprePreferences = mContext.getSharedPreferences("mference", MODE_PRIVATE);
		// commit() writes the empty preferences synchronously, so a login started right after sees
		// no stored values.
		mprePreferences.edit().clear().commit();
		deleteFile();// 删除缓存的头像
		deleteNewHeadIcon();// 删除修改头像时缓存的临时头像
		CompanyInfoDbHelper.Instance(mContext).execSQL("DELETE FROM companyinfo");// 清空数据库
	}

	public void deleteFile() {// 删除缓存的头像
		// getDir creates the folder if it is missing, so the loop just finds no files on a fresh
		// install. Every file in it is deleted.
		File imgfiles = mContext.getDir("iconimg", MODE_PRIVATE);
		if (imgfiles.exists() && imgfiles.isDirectory()) {
			File[] files = imgfiles.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * 删除修改头像时缓存的临时头像
	 */
	public void deleteNewHeadIcon() {
		File imgfiles = mContext.getDir("usersiconimg", MODE_PRIVATE);
		if (imgfiles.exists() && imgfiles.isDirectory()) {
			File[] files = imgfiles.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Only the temporary photo file is removed. Other files in the folder are kept.
				if (files[i].getName().equals("temp_photo.JPG")) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * 弹出层
	 * 
	 * @param view
	 */
	private PopupWindow makePopupWindow(View view) {
		PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup on older
		// Android versions. Being focusable also lets the back key close it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		return window;
	}

	/**
	 * 通讯录跳转
	 * 
	 * @param number
	 */
	private void Start(String number, String name) {

		// Opens the call screen for a contact search result with a name and number only, with no
		// icon, short number or nState extra.
		CallBean mBean = new CallBean();
		mBean.setName(name);
		mBean.setNumber(number);
		Intent intent = new Intent(mContext, CallInterfaceActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CompanyFragment", mBean);
		intent.putExtras(mBundle);
		mContext.startActivity(intent);

	}

	private class HomeKeyBroadCastReceiver extends BroadcastReceiver {
		private final String LOG_TAG = "HomeReceiver";
		private final String SYSTEM_DIALOG_REASON_KEY = "reason";
		private final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private final String SYSTEM_DIALOG_REASON_LOCK = "lock";
		private final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(LOG_TAG, "onReceive: action: " + action);
			// Logs every action. The reason is compared with the home, recent-apps, lock and
			// assist values, and none of those branches does anything.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// android.intent.action.CLOSE_SYSTEM_DIALOGS
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {

				} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
				} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
					// 长按Home键 或者 activity切换键
				}
			}
		}
	}

	private class accoutTimeOutBroadCastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The expiry dialog cannot be cancelled, so OK is the only way out. OK stops the
			// status service, wipes local data, unregisters SIP and opens the login screen.
			if (action.equals("com.synerex.phonecloudplatform.accounttimeout")) {
				dialog = new UtilsDialog(mContext, R.style.Theme_dialog, "体验时间已到！", new LeaveUtilsDialogListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.bt_uitls_ok:
							if (dialog != null) {
								dialog.dismiss();
							}
							stopService(new Intent(mContext, MobileAcountStatusService.class));
							clearData();
							LinphoneDeveloper.instance().UnRegister();
							Intent intent = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(intent);
							MyApplication.getInstance().exitlogin();
							break;
						default:
							break;
						}
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			} else if (action.equals("com.synerex.phonecloudplatform.iconchange")) {
				// Asks the company fragment's handler, with message 10, to redraw after an avatar
				// change.
				DialFragment.companyFragment.handler.sendEmptyMessage(10);
			} else if (action.equals("com.synerex.phonecloudplatform.recordschanged")) {
				if (DialFragment.recentlyFragment != null) {
					DialFragment.recentlyFragment.readRecentlyRecord();
				}
			} else if (action.equals("com.synerex.phonecloudplatform.companychanged")) {
				// recentlyFragment 刷新公司名称
				if (DialFragment.recentlyFragment != null) {
					DialFragment.recentlyFragment.refreshcompany();
				}
				// 刷新拨号盘下三张表公司名称
				DialFragment.refreshcompany();
				// 刷新后注册IP电话
				LinphoneDeveloper.instance().Register();
				// 显示公司通讯录页
				setTabSelection(0);
				DialFragment.rg.check(R.id.rbt_company);
				DialFragment.companyFragment.refreshcompanylist();
				DialFragment.rl_search.setVisibility(View.VISIBLE);
				DialFragment.tv_timeout.setVisibility(View.GONE);
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 监听网络状态变化
				boolean isnetactive = getActiveNetwork(mContext);
				if (isnetactive) {
					DialFragment.ll_no_net.setVisibility(View.GONE);
					if (!isfirstin) {
						netchangelogin();
					} else {
						isfirstin = false;
					}
				} else {
					DialFragment.ll_no_net.setVisibility(View.VISIBLE);
				}
			} else if (action.equals("com.synerex.phonecloudplatform.timeout")) {
				// This local variable hides the timeout field. The text is shown exactly as
				// received, while onResume formats the field with secToTime.
				String timeout = intent.getStringExtra("timeout");
				if (timeout != null) {
					try {
						DialFragment.tv_timeout.setText("剩余体验时间还剩" + timeout + "，请进入申请转正。");
						DialFragment.rl_search.setVisibility(View.GONE);
						DialFragment.tv_timeout.setVisibility(View.VISIBLE);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					DialFragment.rl_search.setVisibility(View.VISIBLE);
					DialFragment.tv_timeout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void checkversion() {
		// Reads the version code on the main thread. The network request then runs on a new thread
		// and reports only through handler messages.
		final int versionCode = initLocalVersion();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = getResources().getString(R.string.service_path) + "/cloudClient/version/versionPromotion.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("clientType", "Android");
				params.put("versionNumber", versionCode + "");
				try {
					String result = HttpClientUtils.postToken(path, params, "token=" + token);
					Log.i("hdd", "更新返回值：" + result);
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					// Status "1" sends message 1 with v_content after 2000 ms. Statuses "0", "3"
					// and "-1" send message 0, any other status sends nothing, and an exception
					// sends message 2.
					if (status.equals("1")) {
						// 有新版本
						JSONObject data = object.getJSONObject("data");
						String content = data.getString("v_content");
						Message message = new Message();
						message.what = 1;
						message.obj = content;
						handler.sendMessageDelayed(message, 2000);
					} else if (status.equals("0")) {
						// 无需更新
						handler.sendEmptyMessage(0);
					} else if (status.equals("3")) {
						// version is null
						handler.sendEmptyMessage(0);
					} else if (status.equals("-1")) {
						// server error
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Opens an editor for every message, though only cases 0, 1 and 2 write to it.
			// "hasupdate" stores 0 for no update, 1 for an available update and 2 for a failed
			// check.
			SharedPreferences.Editor editor = mprePreferences.edit();
			switch (msg.what) {
			// 设置别名
			case 3:
				JPushInterface.setAlias(mContext, name, aliasCallback);
				break;
			case 0:
				// 没有新版本
				editor.putInt("hasupdate", 0);// 取值0不更新,1更新
				editor.commit();
				break;
			case 1:
				// 有新版本，提示更新
				UpdateManager updateManager = new UpdateManager(mContext);
				String content = null;
				try {
					// Turns each "&" in the server's release notes into a newline before showing
					// and storing them.
					content = ((String) msg.obj).replaceAll("&", "\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
				updateManager.shownewversiondialog(content);
				editor.putInt("hasupdate", 1);// 取值0不更新,1更新
				editor.putString("updatecontent", content);
				editor.commit();
				break;
			case 2:
				// 检查更新失败
				editor.putInt("hasupdate", 2);
				editor.commit();
				break;
			// 登陆成功
			case 4:
				// 检测本机的注册状态
				startService(new Intent(mContext, MyCallStatusService.class));
				LinphoneDeveloper.instance().Register();
				break;
			// Cases 5, 6 and 7 match login statuses "1", "2" and "3". Each shows a toast, opens
			// the login screen and finishes this activity. Messages 8 and 9 fall to default.
			case 5:
				Toast.makeText(mContext, "账号或密码错误", Toast.LENGTH_SHORT).show();
				// 返回登录页面
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
				break;
			case 6:
				Toast.makeText(mContext, "用户已注销", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
				break;
			case 7:
				Toast.makeText(mContext, "体验时间已到", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
				break;
			default:
				break;
			}
		}

	};

	public int initLocalVersion() {
		PackageInfo pinfo = null;
		try {
			// Reads versionCode from this app's own package info. It is sent to the update check
			// as a string.
			pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return pinfo.versionCode;
	}

	private boolean getActiveNetwork(Context context) {
		Boolean isActive = false;
		if (context != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = cm.getActiveNetworkInfo();
				// Reports true only when there is an active network and it is available. A null
				// context or manager gives false.
				if (info != null && info.isAvailable()) {
					isActive = true;
				}
			}
		}
		return isActive;
	}

	private void netchangelogin() {
		// Reloads the stored mobile, password and company id, then sends them with the current
		// token to the multi-login endpoint on a new thread.
		name = mprePreferences.getString("name", "");
		password = mprePreferences.getString("pass", "");
		companyid = mprePreferences.getString("eid", "");
		new Thread() {
			@Override
			public void run() {
				try {
					String path = getResources().getString(R.string.service_path) + "/cloudClient/staff/multiLogin.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", name);
					params.put("password", password);
					params.put("enterpriseId", companyid);
					String result = HttpClientUtils.postToken(path, params, "token=" + token);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					Log.i("hdd", "网络恢复登录返回" + status);
					// Status "0" stores the returned settings before posting message 4. Statuses
					// "1" to "3" post messages 5 to 7, any other status posts 8, and an exception
					// posts 9.
					if (status != null && "0".equals(status)) {
						// 获取必要字段的值
						getContent(result);
						// 自动登陆成功
						handler.sendEmptyMessage(4);
					} else if (status != null && "1".equals(status)) {
						handler.sendEmptyMessage(5);
					} else if (status != null && "2".equals(status)) {
						handler.sendEmptyMessage(6);
					} else if (status != null && "3".equals(status)) {
						handler.sendEmptyMessage(7);
					} else {
						handler.sendEmptyMessage(8);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(9);

				}
			}
		}.start();
	}

	// 解析登录返回的数据
	private void getContent(String result) {
		JSONObject jsonObject = null;
		if (result != null) {
			try {
				jsonObject = new JSONObject(result);
				JSONArray array = jsonObject.getJSONArray("data");
				// Uses only the first element of "data". getString throws on any missing key, and
				// because Setconfig runs only after all seven reads, a partial response stores
				// nothing.
				JSONObject data = array.getJSONObject(0);
				String accessToken = data.getString("accessToken");
				String extension = data.getString("enterprise_staff_extension");
				String timeout = data.getString("timeStamp");
				String pid = data.getString("enterprise_staff_id");
				String im_username = data.getString("im_username");
				String im_password = data.getString("im_password");
				String call_type = data.getString("csas_enterprise_service_call_type");
				// 写入相关配置
				Setconfig(accessToken, extension, timeout, im_username, im_password, pid, call_type);
				// 配置IP电话账号
				Registrationiphone();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 写入相关配置
	 * 
	 * @param accessToken
	 * @param extension
	 * @param timeout
	 * @param im_username
	 * @param im_password
	 */
	public void Setconfig(String accessToken, String extension, String timeout, String im_username, String im_password, String pid, String call_type) {
		// Writes the seven login values in one batch with commit(), so they are on disk before
		// Registrationiphone reads "extension".
		mprePreferences = mContext.getSharedPreferences("mference", Context.MODE_APPEND);
		SharedPreferences.Editor mEditor = mprePreferences.edit();
		mEditor.putString("accessToken", accessToken);
		mEditor.putString("extension", extension);
		mEditor.putString("timeout", timeout);
		mEditor.putString("im_username", im_username);
		mEditor.putString("im_password", im_password);
		mEditor.putString("pid", pid);
		mEditor.putString("call_type", call_type);
		mEditor.commit();
	}

	/**
	 * 配置IP电话账号
	 */
	public void Registrationiphone() {
		mprePreferences = mContext.getSharedPreferences("mference", Context.MODE_APPEND);
		String extension = mprePreferences.getString("extension", "");
		// The SIP account name is the stored extension and the password comes from a string
		// resource. The port 5040 is parsed with StringToInt.
		LinphoneDeveloper.instance().setAccout(mprePreferences.getString("extension", extension));
		LinphoneDeveloper.instance().setPassWord(mContext.getString(R.string.sip_password));
		LinphoneDeveloper.instance().setDomain("203.0.113.21");
		LinphoneDeveloper.instance().setServerPort(StringToInt("5040"));
	}
}
