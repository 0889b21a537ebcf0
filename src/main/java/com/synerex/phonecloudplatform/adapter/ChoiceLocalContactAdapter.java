/*
 * Lists phone contacts so the user can pick one number per contact as a meeting member. Tapping a
 * row's icon loads that contact's numbers from the contacts provider and shows them in a bottom
 * popup. Picking a number normalizes it, then adds, replaces or removes the entry in the shared
 * checkedlist map and adjusts the static ChoiceMeegtingActivity.count. After that the rows are
 * rebound and the handler is notified. Entries are keyed by the row position as a string, so the
 * map only matches the right contacts while contactlist keeps its order.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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

public class ChoiceLocalContactAdapter extends BaseAdapter {

	private Context context;
	private List<PhoneBook> contactlist;
	private PopupWindow pop_dial;
	private View pop_dial_view;
	private TextView tv_cancel;
	private ListView lv_nums;
	private TextView btn_cancle;
	private FrameLayout fl;
	private Handler handler;
	/**
	 * Map supplied by the caller, keyed by String.valueOf(position). This adapter mutates it in
	 * place, and getCheckedlist hands back the same reference.
	 */
	private Map<String, MeetingMember> checkedlist;

	public ChoiceLocalContactAdapter(Context context,
			List<PhoneBook> contactlist, FrameLayout fl, Handler handler,
			Map<String, MeetingMember> checkedlist) {

		this.context = context;
		this.contactlist = contactlist;
		this.fl = fl;
		this.handler = handler;
		this.checkedlist = checkedlist;

		// One popup per adapter, reused by every row; only the adapter and item listener of
		// lv_nums are swapped on each tap.
		pop_dial_view = LayoutInflater.from(context).inflate(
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
		return contactlist.size();
	}

	@Override
	public Object getItem(int position) {
		return contactlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choice_company_list_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_numble);
			holder.iv_right = (ImageView) convertView
					.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A row shows the "added" icon only when its position string is a key in checkedlist.
		if (checkedlist.containsKey(String
				.valueOf(position))) {
			holder.iv_right
					.setImageResource(R.drawable.meeting_member_add);
		} else {
			holder.iv_right
					.setImageResource(R.drawable.meeting_member_not_add);
		}
	
		holder.tv_name.setText(contactlist.get(position).getName());

		// The number text is cleared on every bind because numbers are only loaded from the
		// contacts provider when the icon is tapped.
		holder.tv_number.setText("");

		// A new listener is set on each bind so it captures this row's position, since recycled
		// views are reused for other rows.
		holder.iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Message 9 is sent before the lookup, whatever the outcome.
				handler.sendEmptyMessage(9);
				final List<String> numbers = getnums(contactlist
						.get(position));
				if (numbers.isEmpty()) {
					Toast.makeText(context, "该联系人无电话号码", Toast.LENGTH_SHORT)
							.show();
				} else {
					lv_nums.setAdapter(new SelectNumsAdapter(
							numbers, context));

					// A second tap while the popup is open closes it instead of showing it again.
					if (pop_dial.isShowing()) {
						pop_dial.dismiss();
					} else {
						pop_dial.showAtLocation(fl, Gravity.BOTTOM, 0, 0);
					}
				
					lv_nums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int numberIndex, long id) {
							// Dashes and whitespace are stripped, then a leading +86 is cut, e.g.
							// "+86 138-0000-0000" becomes "+8613800000000" and then "13800000000".
							String number = numbers
									.get(numberIndex)
									.replaceAll("-", "")
									.replaceAll("\\s", "");

							if (number.startsWith("+86")) {
								number = number.substring(3)
										.trim();
							}

							// There are three cases. Picking the already stored number removes the
							// member, picking a different number replaces it, and a row with no
							// entry gets a new member.
							if (checkedlist.containsKey(String
									.valueOf(position))) {
								if (checkedlist.get(
										String.valueOf(position))
										.getNumber().equals(number)) {
									checkedlist
											.remove(String
													.valueOf(position));
									ChoiceMeegtingActivity.count -= 1;
								} else {

									// The replacement keeps the same key, so count is not
									// incremented.
									if (ChoiceMeegtingActivity.count < 7) {
										MeetingMember member = new MeetingMember();
										member.setNumber(number);

										// The member name falls back to the picked number when the
										// contact has no name.
										number = contactlist
												.get(position)
												.getName() == null ? number
												: contactlist.get(
														position)
														.getName();

										member.setName(number);
										member.setSubext(String
												.valueOf(position));
										member.setHeadicon("null");
										member.setType("1");
										checkedlist.put(
												String.valueOf(position),
												member);// 换号，人数不变
									} else {
										Toast.makeText(context,
												"会议人数超过最大限制！",
												Toast.LENGTH_SHORT)
												.show();
									}
								}

							} else {

								// A new member is added only while the shared count is below 7;
								// otherwise a toast is shown and the map is left unchanged.
								if (ChoiceMeegtingActivity.count < 7) {
									MeetingMember member = new MeetingMember();
									member.setNumber(number);
									number = contactlist
											.get(position).getName() == null ? number
											: contactlist.get(position)
													.getName();
									member.setName(number);
									member.setSubext(String
											.valueOf(position));
									member.setHeadicon("null");
									member.setType("1");
									checkedlist.put(
											String.valueOf(position),
											member);

									ChoiceMeegtingActivity.count++;
								} else {
									Toast.makeText(context,
											"会议人数超过最大限制！",
											Toast.LENGTH_SHORT).show();
								}
							}
							// Every outcome closes the popup, rebinds the rows so the icons
							// reflect checkedlist, and sends message 5.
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
	 * Queries the Phone table for rows whose CONTACT_ID equals the book's id and strips dashes and
	 * whitespace from each NUMBER. A +86 prefix is kept here and only removed when a number is
	 * picked.
	 */
	private List<String> getnums(PhoneBook book) {
		@SuppressWarnings("deprecation")
		List<String> phoneNumbers = new ArrayList<String>();
		String phoneCount = book.getPhoneconut();
		ContentResolver cr = context.getContentResolver();
		// A phone count of "0" skips the query and returns an empty list, which triggers the
		// no-number toast.
		if (!phoneCount.equals("0")) {

			Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
					+ " = ?", new String[] { String.valueOf(book.getId()) }, null);
			if (phones.moveToFirst()) {
				do {
					String phoneNumber = phones.getString(phones
							.getColumnIndex(Phone.NUMBER))
							.replaceAll("-", "").replaceAll("\\s", "");
					phoneNumbers.add(phoneNumber);
				} while (phones.moveToNext());
			}
			phones.close();

		}
		return phoneNumbers;
	}

	/**
	 * The popup spans the full width and wraps its height. The empty background drawable, together
	 * with outside-touchable and focusable, lets outside touches and the back key dismiss it.
	 */
	private PopupWindow makePopupWindow(View v) {
		PopupWindow wind = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		wind.setAnimationStyle(android.R.style.Animation_Dialog);
		wind.setOutsideTouchable(true);
		wind.setBackgroundDrawable(new BitmapDrawable());
		wind.setFocusable(true);
		return wind;
	}

	/**
	 * Returns the same map instance passed to the constructor, including all changes made by
	 * number picks.
	 */
	public Map<String, MeetingMember> getCheckedlist() {
		return checkedlist;

	}

	/**
	 * A null observer is ignored, because the base observable throws IllegalArgumentException on
	 * null.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {

			super.unregisterDataSetObserver(observer);

		}
	}

	private class ViewHolder {

		TextView tv_name, tv_number;
		ImageView iv_right;
	}

}
