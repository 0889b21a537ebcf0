/*
 * Fills the new-meeting member grid with one cell per member plus a trailing add cell. The
 * position equal to the list size is the add cell. Member cells show the name, or the number when
 * the name is null, with the cached avatar JPG or the default peo drawable. The add cell clears
 * its label and shows add_member.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 
 * @Description:新建会议成员的显示，末尾多一个添加项
 * @File: NewMeetingMemberAdapter.java
 *
 */

public class NewMeetingMemberAdapter extends BaseAdapter {
	private Context context;
	private List<MeetingMember> memberlist;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public NewMeetingMemberAdapter(Context context, List<MeetingMember> memberlist) {
		this.context = context;
		this.memberlist = memberlist;
		imageLoader = ImgLoaderU.getImageLoader(context);
		options = ImgLoaderU.getOptionsCircle();
	}

	@Override
	public int getCount() {
		// The extra slot is the add cell, so an empty list still yields one cell.
		return memberlist.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return memberlist.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_members, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position!=memberlist.size()){
		// A null name falls back to the member's number instead of leaving the recycled label in
		// place.
		if(memberlist.get(position).getName()!=null){
		holder.tv_name.setText(memberlist.get(position).getName());
		}else{
			holder.tv_name.setText(memberlist.get(position).getNumber());
		}
	
		// UIL加载头像
		String fileName = memberlist.get(position).getHeadicon();
		if (!"null".equals(fileName)) {
			String picName = "file://" + context.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/"
					+ StringIntercept(fileName) + ".JPG";
			File file = new File(context.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + StringIntercept(fileName)
					+ ".JPG");
			if (file.exists() == true) {
				imageLoader.displayImage(picName, holder.iv_head,options);
				
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.peo, holder.iv_head,options);
			}
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.peo, holder.iv_head,options);
		}
		}
		else{
			// 末尾的添加项
			holder.tv_name.setText("");
			// The label is cleared because a recycled member cell may land in this slot and would
			// otherwise keep its old name.
			imageLoader.displayImage("drawable://" + R.drawable.add_member,holder.iv_head,options);
		}

		return convertView;
	}	
	private class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
	}

	/**
	 * 获取字符串中两个字符中间的字符串的函数
	 * */
	private String StringIntercept(String str) {
		// Same extraction as the other two adapters: the text between the first underscore and the
		// first dot, starting at index 0 when there is no underscore.
		int intBegin = str.indexOf("_") + 1;// +1代表从" _ “后面开始
		int intEnd = str.indexOf(".");
		return str.substring(intBegin, intEnd);
	}
}
