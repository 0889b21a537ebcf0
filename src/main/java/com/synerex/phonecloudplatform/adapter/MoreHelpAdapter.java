/*
 * Feeds the help screen's expandable list, with questions as groups and answers as children, and
 * drives its pinned header. The list view passed in is asked whether a group is expanded.
 * getHeaderState uses that to tell the list whether to hide, show or push up the header for a
 * given group and child position. configureHeader then writes the group's question into the
 * header's title view.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.view.PinnedHeaderExpandableListView;

import java.util.List;

/**
 * 帮助中心适配器：分组为问题，子项为解答；悬停标题显示当前问题
 */
public class MoreHelpAdapter extends BaseExpandableListAdapter implements
		PinnedHeaderExpandableListView.HeaderAdapter {
	private Context mContext;
	private List<String> group;
	private List<List<String>> childData;
	private PinnedHeaderExpandableListView listView;

	public MoreHelpAdapter(Context context, List<String> group,
			List<List<String>> childData, PinnedHeaderExpandableListView listView) {
		this.mContext = context;
		this.group = group;
		this.childData = childData;
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, so the stable ids reported below only hold while the group and
		// child lists are not reordered.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView tv_title;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.help_list_item, null);
			tv_title = (TextView) convertView.findViewById(R.id.tv_help_title);
			// The tag holds the title view, so recycled rows skip findViewById.
			convertView.setTag(tv_title);
		} else {
			tv_title = (TextView) convertView.getTag();
		}
		tv_title.setText(group.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView tv_content;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.help_exlistview_child_item, null);
			tv_content = (TextView) convertView.findViewById(R.id.tv_help_content);
			convertView.setTag(tv_content);
		} else {
			tv_content = (TextView) convertView.getTag();
		}
		tv_content.setText(childData.get(groupPosition).get(childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 0:隐藏, 1:显示, 2:被下一分组顶上去
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Example: with three answers, child 2 is the last one and returns 2 so the next question
		// can push the header up, while child 0 returns 1. A group with no answers has a last
		// index of -1, so its group row (-1) also returns 2 before the collapsed check.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			// A collapsed group's own row (-1) hides the header; every other case shows it.
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Only the title text is updated; the alpha argument is not applied here.
	 */
	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.tv_help_title)).setText(group
				.get(groupPosition));
	}
}
