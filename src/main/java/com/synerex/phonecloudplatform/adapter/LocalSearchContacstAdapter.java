/*
 * Shows a filtered list of phone-book contacts, each row with a name and a toggle icon. Tapping
 * the icon opens a bottom popup with that contact's numbers, and the chosen number adds or removes
 * the contact as a meeting member. Selections live in the caller's checkedlist map. The map is
 * keyed by the contact's index in the full contactlist, not in the filtered phoneBooks, so a
 * choice stays tied to the same contact across different filter results. Each icon tap queries the
 * contacts provider for the numbers and fills the popup list. The chosen number then updates the
 * map and ChoiceMeegtingActivity.count before the rows are redrawn.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.ChoiceMeegtingActivity;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalSearchContacstAdapter extends BaseAdapter {

	private List<PhoneBook> phoneBooks;
	private List<PhoneBook> contactlist;// 全部联系人，选中项按其中的位置记录
	private Context context;
	/**
	 * Shared with the caller; keys are contactlist indexes as strings, and values are the members
	 * built from the chosen number.
	 */
	private Map<String, MeetingMember> checkedlist;
	private Handler handler;
	private PopupWindow pop_dial;
	private View pop_dial_view;
	private TextView tv_cancel;
	private TextView btn_cancle;
	/** 号码列表 */
	private ListView lv_nums;
	private FrameLayout fl;

	public LocalSearchContacstAdapter(Context context,
			List<PhoneBook> phoneBooks, List<PhoneBook> contactlist, FrameLayout fl, Handler handler,
			Map<String, MeetingMember> checkedlist) {
		this.context = context;
		this.phoneBooks = phoneBooks;
		this.contactlist = contactlist;
		this.fl = fl;
		this.handler = handler;
		this.checkedlist = checkedlist;
		// The popup view and window are built once here and reused for every row; each tap only
		// swaps the adapter and item listener of lv_nums.
		pop_dial_view = LayoutInflater.from(this.context).inflate(
				R.layout.pop_select_nums, null);
		pop_dial = makePopupWindow(pop_dial_view);
		tv_cancel = (TextView) pop_dial_view.findViewById(R.id.tv_cancel);
		tv_cancel.setText("请选择");
		lv_nums = (ListView) pop_dial_view.findViewById(R.id.lv_nums);
		btn_cancle = (TextView) pop_dial_view.findViewById(R.id.btn_cancel);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_dial.dismiss();
			}
		});
	}

	@Override
	public int getCount() {
		return phoneBooks.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holdler = null;
		if (convertView == null) {
			holdler = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choice_company_list_item, null);

			holdler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holdler.tv_number = (TextView) convertView
					.findViewById(R.id.tv_numble);
			holdler.iv_right = (ImageView) convertView
					.findViewById(R.id.iv_right);
			convertView.setTag(holdler);
		} else {
			holdler = (ViewHolder) convertView.getTag();
		}
		// indexOf compares with equals and returns the first match, so equal contacts share one
		// key; a contact missing from contactlist gets the key "-1".
		final String key = contactlist.indexOf(phoneBooks.get(position)) + "";
		if (checkedlist.containsKey(key)) {
			holdler.iv_right.setImageResource(R.drawable.meeting_member_add);
		} else {
			holdler.iv_right.setImageResource(R.drawable.meeting_member_not_add);
		}
		holdler.tv_name.setText(phoneBooks.get(position).getName());
		// The number line is always blank here; numbers appear only in the popup.
		holdler.tv_number.setText("");
		holdler.iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(9);
				final List<String> numbers = getnums(phoneBooks.get(position));
				if (numbers.isEmpty()) {
					Toast.makeText(context, "该联系人无电话号码", Toast.LENGTH_SHORT)
							.show();
				} else {
					SelectNumsAdapter adapter = new SelectNumsAdapter(numbers,
							context);
					lv_nums.setAdapter(adapter);
					// If the popup is already open, the tap closes it instead, even though lv_nums
					// has already been given the new list.
					if (pop_dial.isShowing()) {
						pop_dial.dismiss();
					} else {
						pop_dial.showAtLocation(fl, Gravity.BOTTOM, 0, 0);
					}
					lv_nums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int pos, long id) {
							// Normalises the chosen number: for example "+86 12-34" loses dashes
							// and whitespace to become "+861234", and then the prefix is cut,
							// leaving "1234".
							String num = numbers.get(pos).replaceAll("-", "")
									.replaceAll("\\s", "");
							if (num.startsWith("+86")) {
								num = num.substring(3).trim();
							}
							// Tapping the number already stored for this contact deselects it and
							// frees one slot in the shared count.
							if (checkedlist.containsKey(key)
									&& checkedlist.get(key)
											.getNumber().equals(num)) {
								checkedlist.remove(key);
								ChoiceMeegtingActivity.count--;
							} else if (ChoiceMeegtingActivity.count < 7) {
								MeetingMember member = new MeetingMember();
								member.setNumber(num);
								// The name falls back to the number when the contact has none;
								// subext carries the same contactlist key, and the string "null"
								// is the no-picture marker that MeetingGoingGvMemberAdapter checks
								// for.
								member.setName(phoneBooks.get(position)
										.getName() != null ? phoneBooks.get(
										position).getName() : num);
								member.setSubext(key);
								member.setHeadicon("null");
								member.setType("1");
								if (checkedlist.put(key, member) == null) {// 换号时人数不变
									ChoiceMeegtingActivity.count++;
								}
							} else {
								Toast.makeText(context, "会议人数超过最大限制！",
										Toast.LENGTH_SHORT).show();
							}
							// Closing the popup, redrawing the rows so the icons match the map,
							// and messaging the handler happen on every outcome, including the
							// over-limit toast.
							pop_dial.dismiss();
							notifyDataSetChanged();
							handler.sendEmptyMessage(5);
						}
					});
				}
			}
		});
		return convertView;
	}

	/**
	 * 获取号码列表
	 */
	private List<String> getnums(PhoneBook phoneContact) {
		List<String> nums = new ArrayList<String>();
		String phoneCount = phoneContact.getPhoneconut();
		ContentResolver cr = context.getContentResolver();
		// A phone count of "0" skips the query and returns an empty list, which the click handler
		// reports with a toast.
		if (!phoneCount.equals("0")) {// 根据id查询号码
			Cursor phones = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[] { String.valueOf(phoneContact.getId()) }, null);
			// Each Phone row for the contact id adds one entry with dashes and whitespace
			// stripped; any "+86" prefix is kept here and removed only when a number is chosen.
			if (phones.moveToFirst()) {
				do {
					// 取得电话号码
					String phoneNumber = phones
							.getString(
									phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
							.replaceAll("-", "").replaceAll("\\s", "");
					nums.add(phoneNumber);
				} while (phones.moveToNext());
			}
			phones.close();
		}
		return nums;
	}

	private PopupWindow makePopupWindow(View v) {
		PopupWindow pop_window = new PopupWindow(v,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pop_window.setAnimationStyle(android.R.style.Animation_Dialog);
		pop_window.setOutsideTouchable(true);
		// Being outside-touchable and focusable, with a background drawable set, lets a tap
		// outside the window or the back key close the popup.
		pop_window.setBackgroundDrawable(new BitmapDrawable());
		pop_window.setFocusable(true);
		return pop_window;
	}

	public Map<String, MeetingMember> getCheckedlist() {
		return checkedlist;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_number;
		ImageView iv_right;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Observable.unregisterObserver throws on a null observer, so null is ignored here.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
