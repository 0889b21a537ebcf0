/*
 * Reuses the removable list from ChoiceOtherAdapter for selected company members (type "0") and
 * local contacts, and also unlinks a removed entry from the matching application-wide selection.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.bean.MeetingMember;

import java.util.List;

/**
 * 选择与会人页面顶部：已选的企业成员和本地联系人，点击右侧图标取消选择
 */
public class CompanyCheckedAdapter extends ChoiceOtherAdapter {

	public CompanyCheckedAdapter(List<MeetingMember> data, Context context,
			Handler handler) {
		super(data, context, handler);
	}

	// 企业成员显示短号，本地联系人显示所选号码
	@Override
	protected void show(MeetingMember member, TextView name, TextView number) {
		name.setText(member.getName());
		if ("0".equals(member.getType())) {
			number.setText(member.getSubext());
		} else {
			number.setText(member.getNumber());
		}
	}

	// 从已选中移除，并刷新对应的列表
	@Override
	protected void removed(MeetingMember member) {
		if ("0".equals(member.getType())) {
			MyApplication.getInstance().getCompanychecked().remove(member);
			handler.sendEmptyMessage(6);
		} else {
			// Local selections are removed by their subext value rather than by the member object,
			// and message 7 refreshes the local list; company members send 6 instead.
			MyApplication.getInstance().getLocalcheckedlist()
					.remove(member.getSubext());
			handler.sendEmptyMessage(7);
		}
	}
}
