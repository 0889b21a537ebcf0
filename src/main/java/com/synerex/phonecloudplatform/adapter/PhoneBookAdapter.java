/*
 * Lists local contacts by name and shows a letter header above the first contact of each letter
 * group. It assumes the list is already in PhoneBook.compareTo order. getView asks
 * getSectionForPosition for the row's first-letter char, then getPositionForSection for the first
 * index with that char, and shows the header only when that index is the row itself. Rows reuse
 * inflated views through a holder kept in the view tag.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;

import java.util.List;

/**
 * 本地通讯录适配器：联系人已按首字母排序，每个字母的第一个联系人上方显示该字母
 */
public class PhoneBookAdapter extends BaseAdapter implements SectionIndexer {
	private List<PhoneBook> list;
	private Context mContext;

	public PhoneBookAdapter(Context context, List<PhoneBook> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			// With a null parent the inflated root gets no layout params from the list, so the
			// item layout's own root sizing is not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.local_list_item, null);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhoneBook book = list.get(position);
		// 该字母的第一个联系人显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			// Set again on each bind, since a recycled row may still hold another group's letter.
			holder.tvLetter.setText(book.getSortLetters());
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvTitle.setText(book.getName());
		return convertView;
	}

	/**
	 * 联系人首字母的char值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort letter, e.g. "B" gives 66, so it compares
		// directly with the char test in getPositionForSection.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 首字母为section的第一个联系人的位置，没有时返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan from the top, so each header check in getView costs up to one pass over
		// the list; on a sorted list the first match is the start of the group.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private class ViewHolder {
		TextView tvLetter, tvTitle;
	}
}
