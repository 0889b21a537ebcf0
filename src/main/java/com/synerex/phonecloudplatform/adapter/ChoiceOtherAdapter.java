/*
 * Lists manually added meeting numbers and lets each be removed with its right-hand icon. The
 * click handler removes the row from the shared data list, decrements the static member count in
 * ChoiceMeegtingActivity, refreshes, then calls removed. show and removed are the hooks
 * CompanyCheckedAdapter overrides to render and unlink other kinds of member.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.ChoiceMeegtingActivity;
import com.synerex.phonecloudplatform.bean.MeetingMember;

import java.util.List;

/**
 * 选择与会人页面顶部：手动添加的其他号码，点击右侧图标移除
 */
public class ChoiceOtherAdapter extends BaseAdapter {
	private List<MeetingMember> data;
	private Context context;
	/**
	 * Receives the refresh messages sent by removed, so the owning screen must pass a handler that
	 * understands them.
	 */
	protected Handler handler;

	public ChoiceOtherAdapter(List<MeetingMember> data, Context context,
			Handler handler) {
		this.data = data;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_companys_numbers, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_numble);
			holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		show(data.get(position), holder.tv_name, holder.tv_number);
		holder.iv_right.setImageResource(R.drawable.meeting_member_add);
		holder.iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the value bound when this row was drawn; the refresh right after
				// rebinds each visible row with its current index.
				MeetingMember member = data.remove(position);
				ChoiceMeegtingActivity.count--;
				notifyDataSetChanged();
				removed(member);
			}
		});
		return convertView;
	}

	// 显示手动添加的号码
	protected void show(MeetingMember member, TextView name, TextView number) {
		name.setText(member.getNumber());
		number.setText("");
	}

	// 移除后通知页面刷新
	protected void removed(MeetingMember member) {
		// Message 8 tells the page that the other-number list changed.
		handler.sendEmptyMessage(8);
	}

	public List<MeetingMember> getotherchecked() {
		// Returns the same list the adapter edits, so removals are visible to the caller directly.
		return data;
	}

	private class ViewHolder {
		TextView tv_name, tv_number;
		ImageView iv_right;
	}
}
