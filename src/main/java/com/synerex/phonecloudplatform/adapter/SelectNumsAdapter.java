/*
 * Shows a contact's phone numbers as a popup list, one text row per string, with the string itself
 * returned as the item.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;

import java.util.List;

/**
 * 选择联系人号码的弹出列表适配器
 */
public class SelectNumsAdapter extends BaseAdapter {
	private List<String> numbers;
	private Context mContext;

	public SelectNumsAdapter(List<String> numbers, Context context) {
		this.numbers = numbers;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the row's TextView in the view tag, so recycled rows skip findViewById.
		ViewHodel hodel;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pop_select_nums_item, null);
			hodel.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		// Set on every call, because a recycled row still shows the number from its previous
		// position.
		hodel.tv_num.setText(numbers.get(position));
		return convertView;
	}

	private class ViewHodel {
		TextView tv_num;
	}
}
