/*
 * Lists the phone's contacts, taken from MyApplication, in a ListView with a side letter bar, and
 * lets the user dial one of a contact's numbers from a bottom popup. Tapping a contact queries the
 * contacts provider for its numbers and fills the popup list. A tap on a number normalises it,
 * dials in single- or double-call mode according to the shared preference call_type, opens
 * CallInterfaceActivity for double calls and records the call through MyApplication.putLocallist.
 * Scrolling either list hides the keypad panels held as static views on MainActivity and shows the
 * bottom navigation, and touching them hides the soft keyboard. When no contacts are loaded, a
 * dialog sends the user to system settings, both at creation and whenever the fragment becomes
 * visible.
 */
package com.synerex.phonecloudplatform.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.CallInterfaceActivity;
import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.adapter.PhoneBookAdapter;
import com.synerex.phonecloudplatform.adapter.SelectNumsAdapter;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;
import com.synerex.phonecloudplatform.custom.controls.SideBar;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class LocalFragment extends Fragment {

	public static final String SER_KEY = "com.tutor.objecttran.ser";
	public static final String PAR_KEY = "com.tutor.objecttran.par";
	public RelativeLayout rl_local;
	public ListView lv_local_search;
	/**
	 * Backs sortListView; the item click indexes this list by the row position, so the adapter
	 * must show the same list in the same order.
	 */
	public List<PhoneBook> listcontactName;
	private View lFragment;
	private SideBar mSlideBar;
	private PhoneBookAdapter myAdapter = null;
	private ListView sortListView;
	private TextView dialog;
	private ListView lv_nums;
	/**
	 * Popup content built once in onCreateView; lv_nums gets a new adapter and click listener on
	 * each contact tap.
	 */
	private View pop_dial_view;
	private Button button;
	private PopupWindow pop_dial;
	private UtilsDialog utilsDialog;
	/**
	 * Opened in initData and read later in the number click for call_type.
	 */
	private SharedPreferences mprePreferences;

	protected static final int ERROR = 2;
	protected static final int PHONE_ERROR = 3;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, because initData sets the adapter on the sortListView
		// that initView looks up.
		lFragment = inflater.inflate(R.layout.local_fragment, null);
		// 初始化联系人
		initView();
		initData();

		pop_dial_view = inflater.inflate(R.layout.pop_select_nums, null);
		lv_nums = (ListView) pop_dial_view.findViewById(R.id.lv_nums);
		button = (Button) pop_dial_view.findViewById(R.id.btn_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_dial.dismiss();
			}
		});
		// A single popup instance is reused for every contact; the cancel button only dismisses
		// it.
		pop_dial = makePopupWindow(pop_dial_view);
		
		return lFragment;
	}

	/**
	 * 异常提示框
	 */
	private void getDialog() {
		// A new dialog is built on each call; only its OK button reacts, dismissing it and opening
		// the general system Settings screen so the user can grant contact access.
		utilsDialog = new UtilsDialog(getActivity(), R.style.Theme_dialog,
				"读取联系人失败，请允许获取联系人的权限！",
				new UtilsDialog.LeaveUtilsDialogListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.bt_uitls_ok:
							if (utilsDialog != null) {
								utilsDialog.dismiss();
								startActivity(new Intent(
										Settings.ACTION_SETTINGS));
							}
							break;
						default:
							break;
						}
					}
				});
		utilsDialog.show();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mprePreferences = getActivity().getSharedPreferences("mference",
				Context.MODE_APPEND);
		
		// Contacts are fetched only when the field is empty, so a view recreated while the
		// fragment instance survives reuses the list it already holds.
		if (listcontactName == null || listcontactName.size() == 0) {
			listcontactName = new ArrayList<PhoneBook>();
			if ("[]".equals(listcontactName) || listcontactName.size() == 0) {
				listcontactName = MyApplication.getInstance().getPhoneBook();
			}
		}
		// A null or empty result from MyApplication shows the permission dialog instead of an
		// adapter.
		if (listcontactName != null && !listcontactName.isEmpty()) {
			myAdapter = new PhoneBookAdapter(getActivity(), listcontactName);
			sortListView.setAdapter(myAdapter);
		} else {
			getDialog();
		}
	}

	/**
	 * 初始化资源
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		mSlideBar = (SideBar) lFragment.findViewById(R.id.sidrbar);
		sortListView = (ListView) lFragment
				.findViewById(R.id.local_fragment_list);
		dialog = (TextView) lFragment.findViewById(R.id.dialog);
		mSlideBar.setTextView(dialog);
		mSlideBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mSlideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// The adapter maps the first character of the touched letter to the first
						// row in that section; -1 means no contact starts with it, so the list
						// stays where it is.
						int position = myAdapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position);
						}
					}
				});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap runs a fresh contacts-provider query through getnums.
				final List<String> numbers = getnums(listcontactName.get(position));
				final String name = listcontactName.get(position).getName();
				if (numbers.isEmpty())
					Toast.makeText(getActivity(), "该联系人无电话号码",
							Toast.LENGTH_SHORT).show();
				else {
					lv_nums.setAdapter(new SelectNumsAdapter(numbers,
							getActivity()));
					// Tapping while the popup is open closes it instead of reopening it, though
					// the adapter has already been swapped.
					if (pop_dial.isShowing())
						pop_dial.dismiss();
					else
						pop_dial.showAtLocation(sortListView, Gravity.BOTTOM, 0, 0);

					// Replaced on each contact tap so the listener captures that contact's numbers
					// and name.
					lv_nums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							final String number = numbers
									.get(position);
							// Worked case: "+86 123-45" becomes "+8612345", then "12345";
							// "02112345678" becomes "12345678". A number with both prefixes loses
							// both, in that order.
							String result = number.replaceAll("-", "")
									.replaceAll("\\s", ""); // 去掉横线和空格
							if (result.startsWith("+86")) {
								result = result.substring(3).trim();
							}
							if (result.startsWith("021")) {
								result = result.substring(3).trim();
							}
							DoubleCallBase callBase = new DoubleCallBase();
							// A call_type of "2" dials directly with the number as getnums
							// returned it (dashes and spaces removed, prefixes kept); any other
							// value, including the empty default, goes to DoubleCall with the
							// shortened number and opens the call screen.
							String call_type = mprePreferences.getString(
									"call_type", "");
							if ("2".equals(call_type)) {
								// 直接拨号
								callBase.SingleCall(number,
										getActivity());
							} else {
								// 双呼拨号
								if (result.length() == 5
										|| result.length() == 7
										|| result.length() == 8) {
									callBase.DoubleCall(result);
								} else {
									callBase.DoubleCall(result);
								}
								Start(result, name);
							}
							// Both modes close the popup and record the shortened number with the
							// contact name in MyApplication.
							pop_dial.dismiss();
							MyApplication.getInstance().putLocallist(result,
									name);
						}

					});
				}
			}
		});

		rl_local = (RelativeLayout) lFragment.findViewById(R.id.rl_local);

		// 搜索监听
		lv_local_search = (ListView) lFragment
				.findViewById(R.id.lv_local_search);

		lv_local_search.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touches static views on MainActivity, so that activity must have set them before
				// this list can scroll.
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
		});

		// Returning false leaves the touch to the list, so scrolling and item clicks still work
		// after the keyboard is hidden.
		lv_local_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getActivity().getWindow()
							.getDecorView().getWindowToken(), 0);
				}
				return false;
			}
		});

		sortListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getActivity().getWindow()
							.getDecorView().getWindowToken(), 0);
				}
				return false;
			}
		});

		sortListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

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
		});
	}

	/**
	 * A phone count of "0" skips the query and returns an empty list, which makes the item click
	 * show a toast. Otherwise every Phone row for the contact id is read, stripped of dashes and
	 * whitespace and added in cursor order, and the cursor is closed afterwards.
	 */
	private List<String> getnums(PhoneBook pb) {
		List<String> nums = new ArrayList<String>();
		String phonecount = pb.getPhoneconut();
		ContentResolver cr = getActivity().getContentResolver();
		if (!phonecount.equals("0")) {
			Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
					+ " = ?", new String[] { String.valueOf(pb.getId()) }, null);
			if (phone.moveToFirst()) {
				do {
					String number = phone
							.getString(phone.getColumnIndex(Phone.NUMBER));
					String result = number.replaceAll("-", "").replaceAll(
							"\\s", ""); // 去掉横线和空格
					nums.add(result);
				} while (phone.moveToNext());
			}
			phone.close();
		}
		return nums;
	}

	/**
	 * Packs name and number into a CallBean under the key "CompanyFragment", which
	 * CallInterfaceActivity reads from the extras.
	 */
	private void Start(String num, String name) {
		// 传递数据
		CallBean mBean = new CallBean();
		mBean.setName(name);
		mBean.setNumber(num);
		Intent intent = new Intent(getActivity(), CallInterfaceActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CompanyFragment", mBean);
		intent.putExtras(mBundle);
		getActivity().startActivity(intent);
	}

	private PopupWindow makePopupWindow(View view) {
		// Full width at the bottom, sized to its content. The constructor's focusable false is
		// overridden just below so the list inside receives taps, and the empty BitmapDrawable
		// background lets outside touches and Back dismiss the popup on older platform versions.
		PopupWindow window = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, false);
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());

		window.setFocusable(true);
		return window;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only when the fragment becomes visible with no contacts; this repeats the dialog on
		// every return to the tab until contacts load.
		if ((listcontactName == null || listcontactName.size() <= 0) && !hidden) {
			getDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("DialFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DialFragment");
	}
}
