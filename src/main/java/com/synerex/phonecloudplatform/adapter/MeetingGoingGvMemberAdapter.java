/*
 * Fills the grid of an ongoing meeting with one cell per member plus a trailing add-member cell,
 * showing each member's avatar, name and status label. Avatars are read from JPG files in the
 * app's private "iconimg" directory, named from part of the member's headicon value, with a
 * bundled placeholder when there is no icon or no file. Status codes set the label text and the
 * visibility of the iv_trans overlay. Two cases finish the hosting Activity: status "24" on the
 * row matching the stored "name" preference, or status "42" on any other row.
 */
package com.synerex.phonecloudplatform.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

public class MeetingGoingGvMemberAdapter extends BaseAdapter {
	private Context context;
	private List<MeetingMember> memberlist;
	private String meetingroomId;
	private String meetingId;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SharedPreferences mprePreference;

	public MeetingGoingGvMemberAdapter(Context context,
			List<MeetingMember> memberlist, String meetingroomId,
			String meetingId) {
		this.context = context;
		this.memberlist = memberlist;
		this.meetingroomId = meetingroomId;
		this.meetingId = meetingId;
		imageLoader = ImgLoaderU.getImageLoader(context);
		options = ImgLoaderU.getOptionsCircle();
		mprePreference = context.getSharedPreferences("mference",
				Activity.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		// The extra cell past the members is the add-member tile; getView recognises it by
		// position == memberlist.size().
		return memberlist.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return memberlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.meeting_ongoing_gv_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.iv_trans = (ImageView) convertView
					.findViewById(R.id.iv_trans);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position != memberlist.size()) {
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_name.setText(memberlist.get(position).getName());
			String photo = memberlist.get(position).getHeadicon();
			String number = memberlist.get(position).getNumber();
			// The string "null" marks a member without a headicon; any other value is turned into
			// a file name by StringIntercept.
			if (!"null".equals(photo)) {
				String local = "file://"
						+ context.getDir("iconimg", Context.MODE_PRIVATE)
								.getPath() + "/" + StringIntercept(photo)
						+ ".JPG";
				File fileIcon = new File(context.getDir("iconimg",
						Context.MODE_PRIVATE).getPath()
						+ "/"
						+ StringIntercept(photo)
						+ ".JPG");
				// The file is built from the same path as local; if it is absent, the placeholder
				// is shown instead.
				if (fileIcon.exists()) {
					imageLoader.displayImage(local, holder.iv_icon, options);
				} else {
					imageLoader.displayImage("drawable://" + R.drawable.peo,
							holder.iv_icon, options);
				}
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.peo,
						holder.iv_icon, options);
			}
			// The row whose number equals the stored "name" preference shows no status text and no
			// overlay; if that row's status is "24", the activity is finished.
			if (number.equals(mprePreference.getString("name", ""))) {
				holder.tv_status.setText("");
				holder.iv_trans.setVisibility(View.GONE);
				if ("24".equals(memberlist.get(position).getStatus())) {
					((Activity) context).finish();
				}
			} else if ("00".equals(memberlist.get(position).getStatus())
					|| "24".equals(memberlist.get(position).getStatus())) {
				holder.tv_status.setText("离线");
				holder.iv_trans.setVisibility(View.VISIBLE);
			} else if ("25".equals(memberlist.get(position).getStatus())) {
				holder.tv_status.setText("禁言");
				holder.iv_trans.setVisibility(View.VISIBLE);
			} else if ("11".equals(memberlist.get(position).getStatus())) {
				holder.tv_status.setText("振铃");
				holder.iv_trans.setVisibility(View.VISIBLE);
			} else if ("20".equals(memberlist.get(position).getStatus())
					|| "21".equals(memberlist.get(position).getStatus())
					|| "22".equals(memberlist.get(position).getStatus())) {
				holder.tv_status.setText("未接入");
				holder.iv_trans.setVisibility(View.VISIBLE);
			} else if ("23".equals(memberlist.get(position).getStatus())) {
				holder.tv_status.setText("");
				holder.iv_trans.setVisibility(View.GONE);
			} else if ("42".equals(memberlist.get(position).getStatus())) {
				// This code also finishes the hosting Activity, so context must be an Activity, as
				// the cast requires.
				holder.tv_status.setText("会议结束");
				holder.iv_trans.setVisibility(View.VISIBLE);
				((Activity) context).finish();
			} else {
				holder.tv_status.setText("");
				holder.iv_trans.setVisibility(View.VISIBLE);
			}
		} else {
			// The add-member tile hides both the status label and the overlay and shows the
			// add_member drawable.
			holder.tv_status.setVisibility(View.GONE);
			holder.iv_trans.setVisibility(View.GONE);
			holder.tv_name.setText("");
			imageLoader.displayImage("drawable://" + R.drawable.add_member,
					holder.iv_icon, options);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_icon;
		ImageView iv_trans;
		TextView tv_status;
		TextView tv_name;
	}

	/**
	 * Returns the text between the first "_" and the first "."; for "u_42.png", indexOf("_") is 1
	 * so the start is 2, and indexOf(".") is 4, giving "42". Without "_" the start is 0, so
	 * "42.png" also gives "42".
	 */
	private String StringIntercept(String str) {
		int firstCharacter = str.indexOf("_") + 1;
		int lastCharacter = str.indexOf(".");
		return str.substring(firstCharacter, lastCharacter);
	}
}
