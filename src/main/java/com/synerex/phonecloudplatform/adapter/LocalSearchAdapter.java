/*
 * Shows phonebook search results in recycled ViewHolder rows of name and number. Only the first
 * number of each entry is displayed. Entries whose numbers are null or empty show a blank number
 * until they are filled and the list is refreshed.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;

import java.util.List;

/**
 * 本地通讯录搜索结果适配器
 */
public class LocalSearchAdapter extends BaseAdapter {
	/**
	 * The list is used as given, so later changes to it appear after notifyDataSetChanged.
	 */
	private List<PhoneBook> phoneBooks;
	private Context mContext;

	public LocalSearchAdapter(Context context, List<PhoneBook> phoneBooks) {
		this.mContext = context;
		this.phoneBooks = phoneBooks;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.local_search_list_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_numble);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhoneBook book = phoneBooks.get(position);
		holder.tv_name.setText(book.getName());
		// 号码由后台线程读取，读完前为空
		if (book.getNumbers() != null && !book.getNumbers().isEmpty()) {
			holder.tv_number.setText(book.getNumbers().get(0));
		} else {
			// Clearing the text is needed because a recycled row may still show another entry's
			// number.
			holder.tv_number.setText("");
		}
		return convertView;
	}

	/**
	 * Returns the adapter's own list, letting callers read or change it in place.
	 */
	public List<PhoneBook> getPhoneBooks() {
		return phoneBooks;
	}

	private class ViewHolder {
		TextView tv_name, tv_number;
	}
}
