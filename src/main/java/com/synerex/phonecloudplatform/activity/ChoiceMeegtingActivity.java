/*
 * Lets the user pick conference participants from three sources (company staff in a local
 * database, the phone's contacts, and numbers typed by hand) and either hands the choice back for
 * a new meeting or turns it into add and remove requests for a running one. The picks live in
 * collections held by the MyApplication singleton. The adapters, the handler and the submit paths
 * all read those collections, and the cancel and success paths clear them. Adapters and worker
 * threads report back through the one handler, which refreshes the checked list and the "n/7"
 * title. initView must run before initData, because initData attaches adapters and listeners to
 * the views that initView finds.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.ChoiceCompanyAdapter;
import com.synerex.phonecloudplatform.adapter.ChoiceLocalContactAdapter;
import com.synerex.phonecloudplatform.adapter.ChoiceOtherAdapter;
import com.synerex.phonecloudplatform.adapter.CompanyCheckedAdapter;
import com.synerex.phonecloudplatform.adapter.LocalSearchContacstAdapter;
import com.synerex.phonecloudplatform.adapter.MeetingSearchContactsAdapte;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.PinYin;
import com.synerex.phonecloudplatform.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ChoiceMeegtingActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Message codes 0 to 5 are named here; the handler also reacts to the plain codes 6 to 9.
	 */
	private static final int CONTACTS_READ_OK = 0;
	private static final int CONTACTS_READ_FAIL = 1;
	private static final int SUCCESS = 2;
	private static final int FAIL = 3;
	private static final int FAIL_FULL = 4;// 会议人员满
	private static final int CHECEDCHANGE = 5;// 选中项变更

	private ChoiceOtherAdapter choiceOtherAdapter;
	private ChoiceCompanyAdapter choiceCompanyAdapter;
	private ChoiceLocalContactAdapter choiceLocalContactAdapter;
	private CompanyCheckedAdapter companyCheckedAdapter;

	private Button btn_ok;
	private Button btn_cancle;
	private LinearLayout ll_button;

	private EditText et_number;

	// 公司列表容器
	private ExpandableListView ex_lv_company;
	// 本地通讯录列表容器
	private ListView lv_local;
	private ListView lv_other;
	private ListView lv_checked;

	private TextView tv_add;
	private TextView tv_title;

	private ImageView iocn_arrow;

	private View v_other;
	private View head_local;

	/**
	 * Replaced in initData by the singleton's group list, which feeds the expandable company list.
	 */
	private List<String> memberGroupData;
	/**
	 * The same list object is held by choiceLocalContactAdapter, so it is refilled in place rather
	 * than reassigned.
	 */
	private List<PhoneBook> contactlist;
	/**
	 * This is the singleton's own list of typed numbers, so adding to it here changes the shared
	 * selection directly.
	 */
	private List<MeetingMember> otherData;
	/**
	 * Merged view for lv_checked: company picks first, then the values of the local-contact map.
	 */
	private List<MeetingMember> companycheckedData;

	private RadioGroup rg_main;

	private FrameLayout fl;

	/**
	 * Both references point at the singleton's collections and are fetched again in the handler
	 * after adapters report a change.
	 */
	private Map<String, MeetingMember> Localchecked;
	private List<MeetingMember> Companychecked;

	// 获取联系人相关的信息列
	private static final String[] PHONES_PROJECTION = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts._ID };

	// 已选择与会人的数量
	public static int count = 0;
	// 上级页面标示
	private String choicetype;
	private ProgressDialog progressDialog;

	private SharedPreferences mprePreference;

	/**
	 * Filled by responseDataOn with the difference from the stored member list, and used by the
	 * SUCCESS branch to update the local meeting table.
	 */
	private List<MeetingMember> reducemember = new ArrayList<MeetingMember>();
	private List<MeetingMember> addmember = new ArrayList<MeetingMember>();
	private String meetingId;
	private String meetingroomId;

	/**
	 * 1 means the company tab and 2 means the local tab. onCheckedChanged sets it, and the text
	 * watcher uses it to choose which search to run.
	 */
	private int page = 1;
	// 号码框的内容改变监听已加
	private boolean numberWatched;

	private Context mContext;

	// 显示搜索结果
	private LinearLayout meeting_people_search_result;
	// 显示符合条件的内容
	private ListView lv_search_list;
	private MeetingSearchContactsAdapte searchCompanyAdapter;
	private LocalSearchContacstAdapter localSearchAdapter;

	/**
	 * Created while the activity is being constructed on the main thread, so every message,
	 * including those from worker threads, is handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTACTS_READ_OK:
				// Clearing and refilling the existing list lets the adapter that holds it see the
				// rows. Phone numbers are then loaded in the background, so searching by number
				// only matches once that pass has reached a contact.
				contactlist.clear();
				contactlist.addAll((List<PhoneBook>) msg.obj);
				choiceLocalContactAdapter.notifyDataSetChanged();
				getnumsbyall(contactlist);
				break;
			case CONTACTS_READ_FAIL:
				Toast.makeText(getBaseContext(), "联系人读取失败", Toast.LENGTH_SHORT).show();
				break;
			case FAIL:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "会议人员变更失败", Toast.LENGTH_SHORT).show();
				break;
			case FAIL_FULL:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "会议室人员已满", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "会议人员变更成功", Toast.LENGTH_SHORT).show();
				// Stores each added member under its own type "0", "1" or "2"; a member with any
				// other type is not stored. Removed members are deleted by number. The shared
				// selection is then cleared and result code 2 is returned.
				Intent intent = new Intent();
				if (addmember.size() > 0) {
					for (MeetingMember member : addmember) {
						if (member.getType().equals("0")) {
							MeetingDbUtils.insertMeetingMember(getBaseContext(), meetingId, "0", member);
						} else if (member.getType().equals("1")) {
							MeetingDbUtils.insertMeetingMember(getBaseContext(), meetingId, "1", member);
						} else if (member.getType().equals("2")) {
							MeetingDbUtils.insertMeetingMember(getBaseContext(), meetingId, "2", member);
						}
					}
				}
				if (reducemember.size() > 0) {
					for (MeetingMember member : reducemember) {
						MeetingDbUtils.kickoutMeetingMember(getBaseContext(), member.getNumber(), meetingId);
					}
				}
				// 增加和减少各回一次成功，人员只存一次
				addmember.clear();
				reducemember.clear();
				MyApplication.getInstance().getCompanychecked().clear();
				MyApplication.getInstance().getLocalcheckedlist().clear();
				MyApplication.getInstance().getOthernumbers().clear();

				setResult(2, intent);
				finish();
				break;
			case CHECEDCHANGE:
				hidesoftinput();
				// Rebuilds the checked list from scratch. For example, 3 company picks, 2 local
				// picks and 1 typed number make the title read "(6/7)".
				companycheckedData.clear();
				Companychecked = MyApplication.getInstance().getCompanychecked();
				Localchecked = MyApplication.getInstance().getLocalcheckedlist();
				if (Companychecked.size() > 0) {
					companycheckedData.addAll(Companychecked);
				}
				if (Localchecked.size() > 0) {
					List<MeetingMember> localmembers = new ArrayList<MeetingMember>();
					for (String key : Localchecked.keySet()) {
						localmembers.add(Localchecked.get(key));
					}
					companycheckedData.addAll(localmembers);
				}
				companyCheckedAdapter.notifyDataSetChanged();

				tv_title.setText(
						"选择与会人(" + (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount()) + "/7)");
				break;
			// Code 6 refreshes the company list after its picks change, code 7 refreshes the local
			// list, code 8 only updates the title and code 9 only hides the keyboard.
			case 6:
				hidesoftinput();
				Companychecked = MyApplication.getInstance().getCompanychecked();
				choiceCompanyAdapter.notifyDataSetChanged();
				tv_title.setText(
						"选择与会人(" + (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount()) + "/7)");
				break;
			case 7:
				hidesoftinput();
				Localchecked = MyApplication.getInstance().getLocalcheckedlist();
				choiceLocalContactAdapter.notifyDataSetChanged();
				tv_title.setText(
						"选择与会人(" + (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount()) + "/7)");
				break;
			case 8:
				hidesoftinput();
				tv_title.setText(
						"选择与会人(" + (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount()) + "/7)");
				break;
			case 9:
				hidesoftinput();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choice_meegting_activity);
		mContext = this;
		// This store provides the access token and extension that the server requests send.
		mprePreference = getSharedPreferences("mference", Context.MODE_PRIVATE);
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (numberWatched) {
			return;
		}
		numberWatched = true;
		et_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Page 1 searches the company database and page 2 filters the loaded contacts. The
				// key is upper-cased so that "zs" becomes "ZS" and matches upper-case pinyin. A
				// new adapter is built on every change, and the button bar is hidden while results
				// show.
				if (et_number.length() > 0 && page == 1) {
					ex_lv_company.setVisibility(View.GONE);
					lv_local.setVisibility(View.GONE);
					meeting_people_search_result.setVisibility(View.VISIBLE);
					ll_button.setVisibility(View.GONE);
					List<MeetingMember> infos = new ArrayList<MeetingMember>();
					infos.addAll(companyInfos(et_number.getText().toString().toUpperCase(Locale.getDefault())));
					searchCompanyAdapter = new MeetingSearchContactsAdapte(infos, mContext,
							et_number.getText().toString().toUpperCase(Locale.getDefault()), Companychecked, handler);
					lv_search_list.setAdapter(searchCompanyAdapter);
				} else if (et_number.length() > 0 && page == 2) {
					lv_local.setVisibility(View.GONE);
					ex_lv_company.setVisibility(View.GONE);
					meeting_people_search_result.setVisibility(View.VISIBLE);
					ll_button.setVisibility(View.GONE);
					List<PhoneBook> infos = new ArrayList<PhoneBook>();
					infos.addAll(selectlocalbykey(et_number.getText().toString().toUpperCase(Locale.getDefault()),
							contactlist));
					localSearchAdapter = new LocalSearchContacstAdapter(mContext, infos, contactlist, fl, handler, Localchecked);
					lv_search_list.setAdapter(localSearchAdapter);
				} else if (et_number.length() > 0) {
					meeting_people_search_result.setVisibility(View.VISIBLE);
					ll_button.setVisibility(View.GONE);
				} else {
					// An empty field closes the results and shows the list that belongs to the
					// current tab again.
					meeting_people_search_result.setVisibility(View.GONE);
					ll_button.setVisibility(View.VISIBLE);
					if (page == 1) {
						ex_lv_company.setVisibility(View.VISIBLE);
					} else {
						lv_local.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChoiceMeegtingActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * The guards give the lists a starting value, but memberGroupData is replaced a few lines
	 * later anyway. contactlist stays empty until the contact loader reports back.
	 */
	private void initData() {
		if (memberGroupData == null || memberGroupData.size() == 0) {
			memberGroupData = new ArrayList<String>();
		}
		if (contactlist == null || contactlist.size() == 0) {
			contactlist = new ArrayList<PhoneBook>();
		}
		if (companycheckedData == null || companycheckedData.size() == 0) {
			companycheckedData = new ArrayList<MeetingMember>();
		}
		// The launching intent must carry extras with "choicetype". A value of "new" sends
		// confirmation to responseData, and any other value sends it to responseDataOn.
		choicetype = getIntent().getExtras().getString("choicetype");
		otherData = MyApplication.getInstance().getOthernumbers();
		memberGroupData = MyApplication.getInstance().getMemberGroupData();

		choiceOtherAdapter = new ChoiceOtherAdapter(otherData, this, handler);
		lv_other.setAdapter(choiceOtherAdapter);

		Companychecked = MyApplication.getInstance().getCompanychecked();
		Localchecked = MyApplication.getInstance().getLocalcheckedlist();

		// For example, 2 typed numbers, 3 company picks and 1 local pick give a count of 6.
		count = otherData.size() + Companychecked.size() + Localchecked.size();

		if (Companychecked.size() > 0) {
			companycheckedData.addAll(Companychecked);
		}
		if (Localchecked.size() > 0) {
			List<MeetingMember> localmembers = new ArrayList<MeetingMember>();
			for (String key : Localchecked.keySet()) {
				localmembers.add(Localchecked.get(key));
			}
			companycheckedData.addAll(localmembers);
		}

		companyCheckedAdapter = new CompanyCheckedAdapter(companycheckedData, getBaseContext(), handler);
		lv_checked.setAdapter(companyCheckedAdapter);
		// v_other contains lv_other and lv_checked, so the typed numbers and the picked people
		// appear above the list on either tab.
		ex_lv_company.addHeaderView(v_other);
		lv_local.addHeaderView(v_other);
		lv_local.addHeaderView(head_local);

		choiceCompanyAdapter = new ChoiceCompanyAdapter(memberGroupData, getBaseContext(), handler, Companychecked);
		ex_lv_company.setAdapter(choiceCompanyAdapter);

		choiceLocalContactAdapter = new ChoiceLocalContactAdapter(this, contactlist, fl, handler, Localchecked);
		lv_local.setAdapter(choiceLocalContactAdapter);

		tv_add.setOnClickListener(this);
		iocn_arrow.setOnClickListener(this);

		btn_ok.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		rg_main.setOnCheckedChangeListener(this);
		tv_title.setText("选择与会人(" + (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount()) + "/7)");

		// Started after the adapters exist, because the CONTACTS_READ_OK branch notifies
		// choiceLocalContactAdapter.
		getPhoneContacts();

		lv_local.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The local list hides the keyboard only when a touch scroll starts. The other two
				// lists hide it on every scroll-state change.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					hidesoftinput();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		ex_lv_company.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hidesoftinput();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		lv_search_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hidesoftinput();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		ex_lv_company.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidesoftinput();
				// Returning false lets the list still receive the touch, so scrolling and item
				// clicks keep working.
				return false;
			}
		});
		lv_local.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidesoftinput();
				return false;
			}
		});
		lv_search_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidesoftinput();
				return false;
			}
		});
	}

	/**
	 * Runs a LIKE query that wraps the key in % across five columns, then filters again in Java. A
	 * row is kept if its password column or name contains the key's first character, or if its
	 * extension or mobile number contains the whole key. Each hit gets type "0". The key must not
	 * be empty, which the watcher ensures by calling this only when the text has length.
	 */
	private List<MeetingMember> companyInfos(String key) {
		List<MeetingMember> infos = new ArrayList<MeetingMember>();
		SQLiteDatabase companyinfodb = CompanyInfoDbHelper.Instance(mContext);
		Cursor cursor = companyinfodb.rawQuery(
				"select * from companyinfo where " + "enterprise_staff_subext like ?" + "or enterprise_staff_mobile "
						+ "like ? or enterprise_staff_name like "
						+ "? " + "or enterprise_staff_password like ? or pinyin_all like ?",
				new String[] { "%" + key + "%", "%" + key + "%", "%" + key + "%", "%" + key + "%", "%" + key + "%" });
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				MeetingMember info = new MeetingMember();
				// moveToFirst only checks that the result is not empty; the row is chosen by
				// moveToPosition(i) for each index.
				cursor.moveToPosition(i);
				info.setName(cursor.getString(cursor.getColumnIndex("enterprise_staff_name")));
				info.setNumber(cursor.getString(cursor.getColumnIndex("enterprise_staff_mobile")));
				info.setSubext(cursor.getString(cursor.getColumnIndex("enterprise_staff_subext")));
				info.setHeadicon(cursor.getString(cursor.getColumnIndex("enterprise_staff_img")));
				info.setEnterprise_staff_id(cursor.getString(cursor.getColumnIndex("enterprise_staff_id")));
				info.setType("0");
				info.setPinyin_simple_t9(cursor.getString(cursor.getColumnIndex("pinyin_simple_t9")));
				info.setPinyin_simple(cursor.getString(cursor.getColumnIndex("pinyin_simple")));
				info.setPinyin_all(cursor.getString(cursor.getColumnIndex("pinyin_all")));
				info.setPinyin_all_t9(cursor.getString(cursor.getColumnIndex("pinyin_all_t9")));
				info.setPinyin_jianpin(cursor.getString(cursor.getColumnIndex("enterprise_staff_password")));
				if ((info.getPinyin_jianpin().contains(key.subSequence(0, 1))
						|| info.getName().contains(key.subSequence(0, 1)) || info.getSubext().contains(key)
						|| info.getNumber().contains(key)))
					infos.add(info);
			}
		}

		cursor.close();
		// The cursor and the database handle are both closed before the list is returned.
		companyinfodb.close();

		return infos;
	}

	/**
	 * A contact matches on its short pinyin, its toneless full pinyin or its name. Otherwise only
	 * its first number is checked: "138" matches a contact whose first number is "13800001111" but
	 * not one whose second number is. Contacts whose numbers have not loaded yet can match only on
	 * name or pinyin.
	 */
	private List<PhoneBook> selectlocalbykey(String key, List<PhoneBook> phoneBooks) {
		List<PhoneBook> matchedBooks = new ArrayList<PhoneBook>();
		for (PhoneBook book : phoneBooks) {
			if (book.getPinyin_simple().contains(key) || book.getPinyinnodiao().contains(key)
					|| (book.getName() != null && book.getName().contains(key))) {
				matchedBooks.add(book);
			} else if (book.getNumbers() != null) {
				// 只比对第一个号码
				Iterator<String> iterator = book.getNumbers().iterator();
				if (iterator.hasNext()) {
					String number = iterator.next();
					if (number.contains(key)) {
						matchedBooks.add(book);
					}
				}
			}
		}
		return matchedBooks;
	}

	private void initView() {
		tv_add = (TextView) findViewById(R.id.add_to);
		et_number = (EditText) findViewById(R.id.et_number);
		iocn_arrow = (ImageView) findViewById(R.id.iocn_arrow_new);
		// Both headers are inflated without a parent, so lv_other and lv_checked are looked up
		// inside v_other and not in the activity layout.
		v_other = LayoutInflater.from(this).inflate(R.layout.listview_other, null);
		lv_other = (ListView) v_other.findViewById(R.id.lv_other);
		lv_checked = (ListView) v_other.findViewById(R.id.lv_checked);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);

		head_local = LayoutInflater.from(this).inflate(R.layout.head_local, null);
		lv_local = (ListView) findViewById(R.id.lv_local);

		ex_lv_company = (ExpandableListView) findViewById(R.id.ex_lv_company);

		ex_lv_company.setGroupIndicator(null);
		ex_lv_company.setDivider(null);

		rg_main = (RadioGroup) findViewById(R.id.rg_main);
		fl = (FrameLayout) findViewById(R.id.fl);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);

		tv_title = (TextView) findViewById(R.id.tv_title);
		meeting_people_search_result = (LinearLayout) findViewById(R.id.meeting_people_search_result);
		lv_search_list = (ListView) findViewById(R.id.lv_search_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iocn_arrow_new:
			// The arrow submits in the same way as the confirm button but skips its
			// participant-count checks.
			if (choicetype.equals("new")) {
				responseData();
			} else {
				responseDataOn();
			}
			break;
		case R.id.add_to:
			// If a non-empty search result is showing, the click only clears the field, and the
			// watcher then closes the results. Otherwise the text is accepted either as an
			// 11-digit mobile number or as a fixed-line number.
			if (meeting_people_search_result.isShown() && !lv_search_list.getAdapter().isEmpty()) {
				et_number.setText("");
			} else {
				if (count < 7) {
					if ((et_number.getText().toString().trim().length() == 11
							&& Utils.IsMobiPhoneNum(et_number.getText().toString().trim()))
							|| Utils.isFixed(et_number.getText().toString().trim())) {
						// A typed participant uses the number as its name as well, gets type "2"
						// and the literal head icon "null".
						MeetingMember member = new MeetingMember();
						member.setNumber(et_number.getText().toString().trim());
						member.setName(et_number.getText().toString().trim());
						member.setHeadicon("null");
						member.setSubext("");
						member.setType("2");
						otherData.add(member);
						et_number.setText("");
						choiceOtherAdapter.notifyDataSetChanged();

						tv_title.setText(
								"选择与会人(" + (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount()) + "/7)");
						count++;
					} else {
						Toast.makeText(this, "请输入正确的号码，固话请加区号", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "会议人数超过最大限制！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_ok:
			// The total of checked people plus typed numbers must be between 1 and 7 before
			// anything is submitted.
			if (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount() > 7) {
				Toast.makeText(getBaseContext(), "易总机电话会议最多支持8方会议，请修改参会人数，谢谢！", Toast.LENGTH_SHORT).show();
			} else if (companyCheckedAdapter.getCount() + choiceOtherAdapter.getCount() < 1) {
				Toast.makeText(getBaseContext(), "参会人数不能少于2人，谢谢！", Toast.LENGTH_SHORT).show();
			} else {
				if (choicetype.equals("new")) {
					responseData();
				} else {
					responseDataOn();
				}
			}
			break;
		case R.id.btn_cancle: {
			// Cancelling drops the whole shared selection and returns result code 1 with
			// "unchecked" set.
			MyApplication.getInstance().getCompanychecked().clear();
			MyApplication.getInstance().getLocalcheckedlist().clear();
			MyApplication.getInstance().getOthernumbers().clear();
			Intent intentcancle = new Intent();
			intentcancle.putExtra("unchecked", true);
			setResult(1, intentcancle);
			finish();
			break;
		}
		default:
			break;
		}
	}

	// 新建会议时数据提交方法
	private void responseData() {
		// Each source that is not empty is written back to the singleton and its size is put in an
		// extra. A source that is empty is not written back. If all three are empty, "unchecked"
		// is set instead. Result code 1 is returned in both cases.
		Intent intent = new Intent();
		if (choiceCompanyAdapter.getcompanychecked().size() > 0) {
			MyApplication.getInstance().setCompanychecked(choiceCompanyAdapter.getcompanychecked());
			intent.putExtra("companychecked", choiceCompanyAdapter.getcompanychecked().size());
		}
		if (choiceOtherAdapter.getotherchecked().size() > 0) {
			MyApplication.getInstance().setOthernumbers(choiceOtherAdapter.getotherchecked());
			intent.putExtra("otherchecked", choiceOtherAdapter.getotherchecked().size());
		}
		if (choiceLocalContactAdapter.getCheckedlist().size() > 0) {
			MyApplication.getInstance().setLocalcheckedlist(choiceLocalContactAdapter.getCheckedlist());
			intent.putExtra("localchecked", choiceLocalContactAdapter.getCheckedlist().size());
		}
		if (choiceOtherAdapter.getotherchecked().size() == 0 && choiceCompanyAdapter.getcompanychecked().size() == 0
				&& choiceLocalContactAdapter.getCheckedlist().size() == 0) {
			intent.putExtra("unchecked", true);
		}
		setResult(1, intent);
		finish();
	}

	// 会议进行中变更会议人员
	private void responseDataOn() {
		meetingId = getIntent().getExtras().getString("meetingId");
		meetingroomId = getIntent().getExtras().getString("meetingroomId");
		// The stored member list is the baseline for the comparison. The intent must carry
		// "meetingId" and "meetingroomId".
		List<MeetingMember> oldmembers = MeetingDbUtils.selectMeetingMembers(getBaseContext(), meetingId);

		List<MeetingMember> newmembers = new ArrayList<MeetingMember>();
		if (choiceCompanyAdapter.getcompanychecked().size() > 0) {
			newmembers.addAll(choiceCompanyAdapter.getcompanychecked());
		}
		if (choiceOtherAdapter.getotherchecked().size() > 0) {
			newmembers.addAll(choiceOtherAdapter.getotherchecked());
		}
		if (choiceLocalContactAdapter.getCheckedlist().size() > 0) {
			newmembers.addAll(choiceLocalContactAdapter.getCheckedlist().values());
		}
		reducemember = new ArrayList<MeetingMember>();
		addmember = new ArrayList<MeetingMember>();
		// Matching uses MeetingMember's equals. For example, if the stored list is {A, B} and the
		// new selection is {B, C}, then A is removed, B drops out of newmembers and C is added.
		for (MeetingMember member : oldmembers) {
			if (newmembers.contains(member)) {
				newmembers.remove(member);
			} else {
				reducemember.add(member);
			}
		}
		if (newmembers.size() > 0) {
			addmember.addAll(newmembers);
		}
		String userNumber = "";
		String type = "";
		if (addmember.size() > 0) {
			for (MeetingMember member : addmember) {
				// An empty userNumber marks the first member. Two additions produce
				// "13800000000-13900000000" with type "0-0".
				if (userNumber.equals("")) {
					userNumber += member.getNumber();
					type += "0";
				} else {
					userNumber += "-" + member.getNumber();
					type += "-0";
				}
			}
			meetingadd(userNumber, type, meetingroomId);
		}
		userNumber = "";
		type = "";
		String linenumber = "";
		// A removal also sends the line numbers, joined with "-" in the same order as the numbers.
		if (reducemember.size() > 0) {
			for (MeetingMember member : reducemember) {
				if (userNumber.equals("")) {
					userNumber += member.getNumber();
					type += "0";
					linenumber += member.getLinenumber();
				} else {
					userNumber += "-" + member.getNumber();
					linenumber += "-" + member.getLinenumber();
					type += "-0";
				}
			}
			meetingreduce(userNumber, type, meetingroomId, linenumber);
		}
		// If nothing changed, no request is sent and the activity returns result code 2 at once.
		if (addmember.size() == 0 && reducemember.size() == 0) {
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChoiceMeegtingActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switching tabs hides the search panel but leaves the typed text in the field.
		hidesoftinput();
		switch (checkedId) {
		case R.id.rbt_choice_enterprise:
			page = 1;
			if (!ex_lv_company.isShown()) {
				ex_lv_company.setVisibility(View.VISIBLE);
				lv_local.setVisibility(View.GONE);
				meeting_people_search_result.setVisibility(View.GONE);
			}
			break;
		case R.id.rbt_choice_local:
			page = 2;
			if (!lv_local.isShown()) {
				lv_local.setVisibility(View.VISIBLE);
				ex_lv_company.setVisibility(View.GONE);
				meeting_people_search_result.setVisibility(View.GONE);
			}

			choiceLocalContactAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * The contacts cursor is opened on the calling thread and read on a worker thread, which posts
	 * either CONTACTS_READ_OK with the sorted list or CONTACTS_READ_FAIL. The cursor is closed in
	 * finally on both paths.
	 */
	@SuppressLint("DefaultLocale")
	private void getPhoneContacts() {

		final List<PhoneBook> books = new ArrayList<>();

		ContentResolver resolver = mContext.getContentResolver();

		// 获取手机联系人
		final Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, PHONES_PROJECTION, null,
				null, null);

		new Thread() {
			@Override
			public void run() {
				try {
					if (phoneCursor.moveToFirst()) {
						for (int i = 0; i < phoneCursor.getCount(); i++) {
							phoneCursor.moveToPosition(i);
							// 得到联系人名称
							String contactName = phoneCursor.getString(0);

							String phoneCount = phoneCursor.getString(1);

							String id = phoneCursor.getString(2);

							// 联系人信息
							PhoneBook phoneBook = new PhoneBook();
							phoneBook.setName(contactName);
							phoneBook.setId(id);
							phoneBook.setPhoneconut(phoneCount);

							// 转化为拼音
							String pinyin = PinYin.getPingYinWithD(contactName);
							String pinyinnodiao = PinYin.getFullSpell(contactName);
							phoneBook.setPinyinnodiao(pinyinnodiao);
							String pinyinall_t9 = getNum(pinyinnodiao);
							String pinyin_simple = PinYin.getFirstSpell(contactName);
							phoneBook.setPinyin_simple(pinyin_simple);
							String pinyisimple_t9 = getNum(pinyin_simple);
							phoneBook.setPinyin(pinyin);
							phoneBook.setPinyinall_t9(pinyinall_t9);
							phoneBook.setPinyinsimple_t9(pinyisimple_t9);
							// 设置首字母，无姓名的联系人归入#
							String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1) : "#";
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								phoneBook.setSortLetters(sortString);
							} else {
								phoneBook.setSortLetters("#");
							}
							books.add(phoneBook);
						}
					}
					// The contacts are sorted by PhoneBook's own ordering before the list is
					// handed to the UI thread.
					Collections.sort(books);
					Message message = new Message();
					message.what = CONTACTS_READ_OK;
					message.obj = books;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CONTACTS_READ_FAIL);
				} finally {
					if (phoneCursor != null)
						phoneCursor.close();
				}
			}
		}.start();

	}

	/**
	 * 将字母和数字转换为T9按键数字
	 */
	public String getNum(String search) {
		char c;
		String str = "";
		for (int i = 0; i < search.length(); i++) {
			c = search.charAt(i);
			String letter = c + "";
			if (letter.equals("1")) {
				str += "1";
			} else if (letter.equals("A") || letter.equals("B") || letter.equals("C") || letter.equals("2")) {
				str += "2";
			} else if (letter.equals("D") || letter.equals("E") || letter.equals("F") || letter.equals("3")) {
				str += "3";
			} else if (letter.equals("G") || letter.equals("H") || letter.equals("I") || letter.equals("4")) {
				str += "4";
			} else if (letter.equals("J") || letter.equals("K") || letter.equals("L") || letter.equals("5")) {
				str += "5";
			} else if (letter.equals("M") || letter.equals("N") || letter.equals("O") || letter.equals("6")) {
				str += "6";
			} else if (letter.equals("P") || letter.equals("Q") || letter.equals("R") || letter.equals("S")
					|| letter.equals("7")) {
				str += "7";
			} else if (letter.equals("T") || letter.equals("U") || letter.equals("V") || letter.equals("8")) {
				str += "8";
			} else if (letter.equals("W") || letter.equals("X") || letter.equals("Y") || letter.equals("Z")
					|| letter.equals("9")) {
				str += "9";
			} else if (letter.equals("0") || letter.equals("+")) {
				str += "0";
			} else if (letter.equals("*")) {
				str += "*";
			} else if (letter.equals("#")) {
				str += "#";
			}
		}
		return str;
	}

	// 会议中，新增会议人员
	private void meetingadd(final String userNumber, final String type, final String bcID) {
		// The dialog is created here, before the thread starts, so meetingreduce finds it if both
		// requests run.
		progressDialog = ProgressDialog.show(this, "提示", "会议人员变更中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String token = mprePreference.getString("accessToken", "");
				final String path = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/outsideConference.do";

				Map<String, String> params = new HashMap<String, String>();
				// operateType "2" adds participants to the room given as bcId. Status "0" maps to
				// SUCCESS, "1002" to FAIL_FULL, and any other status or an exception to FAIL.
				params.put("operateType", "2");
				params.put("userNumber", userNumber);
				params.put("bcId", bcID);
				params.put("type", type);
				params.put("lineNumber", "");
				params.put("enterprise_phone", mprePreference.getString("erpext", ""));
				String result = null;
				try {
					result = HttpClientUtils.postToken(path, params, "token=" + token);
					Log.i("hdd", "与会人员加入返回" + userNumber + result);
					JSONObject resultObject = new JSONObject(result);
					String status = resultObject.getString("status");
					if (status.equals("0")) {
						handler.sendEmptyMessage(SUCCESS);
					} else if (status.equals("1002")) {
						handler.sendEmptyMessage(FAIL_FULL);
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		}).start();
	}

	// 会议人员减少
	private void meetingreduce(final String userNumber, final String type, final String bcID,
			final String lineNumber) {
		// The dialog is reused if meetingadd already opened one, so removals alone create their
		// own.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "提示", "会议人员变更中，请稍候...");
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String token = mprePreference.getString("accessToken", "");
				final String path = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/outsideConference.do";

				Map<String, String> params = new HashMap<String, String>();
				// operateType "3" removes participants. It sends the line numbers but not the
				// enterprise phone. Status "0" maps to SUCCESS; any other status or an exception
				// maps to FAIL.
				params.put("operateType", "3");
				params.put("userNumber", userNumber);
				params.put("bcId", bcID);
				params.put("type", type);
				params.put("lineNumber", lineNumber);
				String result = null;
				try {
					result = HttpClientUtils.postToken(path, params, "token=" + token);
					Log.i("hdd", "与会人员减少返回" + result);
					JSONObject resultObject = new JSONObject(result);
					String status = resultObject.getString("status");
					if (status.equals("0")) {
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		}).start();
	}

	/**
	 * For each contact, queries the phone rows by contact id on a worker thread and stores the
	 * numbers on the book. Dashes and whitespace are stripped, so "138-0000 1111" becomes
	 * "13800001111".
	 */
	private void getnumsbyall(final List<PhoneBook> list) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ContentResolver resolver = mContext.getContentResolver();
				for (PhoneBook book : list) {

					List<String> phoneNumbers = new ArrayList<String>();
					// 根据联系人ID获取联系电话
					Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { book.getId() },
							null);
					String phoneNumber;
					if (phones.moveToFirst()) {
						for (int i = 0; i < phones.getCount(); i++) {
							phones.moveToPosition(i);
							phoneNumber = phones.getString(0).replaceAll("-", "").replaceAll("\\s", "");
							phoneNumbers.add(phoneNumber);
						}
					}
					phones.close();
					book.setNumbers(phoneNumbers);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back submits the selection in the same way as the arrow does, without the count checks.
		// False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (choicetype.equals("new")) {
				responseData();
			} else {
				responseDataOn();
			}
		}
		return false;
	}

	private void hidesoftinput() {
		// Uses the window token of the number field to close the keyboard, whichever view has
		// focus.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(et_number.getWindowToken(), 0);
	}

}
