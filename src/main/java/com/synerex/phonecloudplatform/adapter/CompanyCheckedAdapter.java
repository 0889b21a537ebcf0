package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.ChoiceMeegtingActivity;
import com.synerex.phonecloudplatform.bean.MeetingMember;

import java.util.List;

/**
 * 选择与会人页面顶部：已选的企业成员和本地联系人，点击右侧图标取消选择
 */
public class CompanyCheckedAdapter extends BaseAdapter {
	private List<MeetingMember> data;
	private Context context;
	private Handler handler;

	public CompanyCheckedAdapter(List<MeetingMember> data, Context context,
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
		MeetingMember member = data.get(position);
		holder.tv_name.setText(member.getName());
		// 企业成员显示短号，本地联系人显示所选号码
		if ("0".equals(member.getType())) {
			holder.tv_number.setText(member.getSubext());
		} else {
			holder.tv_number.setText(member.getNumber());
		}
		holder.iv_right.setImageResource(R.drawable.meeting_member_add);
		holder.iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeetingMember member = data.remove(position);
				ChoiceMeegtingActivity.count--;
				notifyDataSetChanged();
				// 从已选中移除，并刷新对应的列表
				if ("0".equals(member.getType())) {
					MyApplication.getInstance().getCompanychecked().remove(member);
					handler.sendEmptyMessage(6);
				} else {
					MyApplication.getInstance().getLocalcheckedlist()
							.remove(member.getSubext());
					handler.sendEmptyMessage(7);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name, tv_number;
		ImageView iv_right;
	}
}
