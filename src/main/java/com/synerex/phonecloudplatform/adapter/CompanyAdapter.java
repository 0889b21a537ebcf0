/*
 * Feeds an expandable list of company staff grouped by groupData, with childData holding each
 * group's members at the same index. Child rows show an avatar from the app's private "iconimg"
 * directory, the name and the sub-extension. Tapping the avatar opens an image screen, and tapping
 * the call icon places a call whose kind depends on the stored "call_type" preference. The adapter
 * also implements the pinned-header callbacks of MyExpandableListView, where group 0 is never
 * shown as a header, and it keeps each group's click status in a map.
 */
package com.synerex.phonecloudplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.phonecloudplatform.CallInterfaceActivity;
import com.synerex.phonecloudplatform.ImageShowActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.pullrefresh.MyExpandableListView;
import com.synerex.phonecloudplatform.utils.DoubleCallBase;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CompanyAdapter extends BaseExpandableListAdapter implements
		MyExpandableListView.HeaderAdapter {

	private List<String> groupData;
	/**
	 * childData.get(i) must exist for every index i of groupData, since getChildrenCount and the
	 * child getters index it directly.
	 */
	private List<List<CompanyInfo>> childData;
	private Context mContext;
	private ImageLoader imageLoader;
	private String picName;
	private DisplayImageOptions options;
	public MyExpandableListView exList;
	private SharedPreferences mprePreferences;
	private String name;
	/**
	 * Per-group status written and read through the header callbacks. Groups never set report 0.
	 */
	private Map<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public CompanyAdapter(List<String> groupData,
			List<List<CompanyInfo>> childData, Context mContext,
			MyExpandableListView exList) {
		super();
		this.groupData = groupData;
		this.childData = childData;
		this.mContext = mContext;
		this.exList = exList;
		imageLoader = ImgLoaderU.getImageLoader(mContext);
		options = ImgLoaderU.getOptionsheadicon();

		// "name" is read once here, so later changes to the preference only take effect in a new
		// adapter.
		mprePreferences = mContext.getSharedPreferences("mference",
				Context.MODE_APPEND);
		name = mprePreferences.getString("name", "");

	}

	/**
	 * Returns the staff name string rather than the CompanyInfo object.
	 */
	public Object getChild(int groupPosition, int childPosition) {

		return childData.get(groupPosition).get(childPosition)
				.getEnterprise_staff_name();
	}

	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHodel hodel = null;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.company_list_item, null);
			hodel.name = (TextView) convertView.findViewById(R.id.tv_name);
			hodel.numble = (TextView) convertView.findViewById(R.id.tv_numble);
			hodel.headIcon = (ImageView) convertView.findViewById(R.id.list_img);
			hodel.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}

		String mobile = childData.get(groupPosition).get(childPosition)
				.getEnterprise_staff_mobile();
		// The call icon is hidden on the row whose mobile equals the stored "name" value.
		if (name.equals(mobile)) {
			hodel.iv_right.setVisibility(View.GONE);
		} else {
			hodel.iv_right.setVisibility(View.VISIBLE);
		}

		String fileName = childData.get(groupPosition).get(childPosition)
				.getEnterprise_staff_img();

		// A literal "null" image name, or a missing file, falls back to the bundled peo drawable.
		// Otherwise the image is loaded from iconimg/<trimmed name>.JPG through the image loader.
		if (!"null".equals(fileName)) {
			picName = "file://"
					+ mContext.getDir("iconimg", Context.MODE_PRIVATE)
							.getPath()
					+ "/"
					+ StringIntercept(fileName)
					+ ".JPG";

			File file = new File(mContext.getDir("iconimg",
					Context.MODE_PRIVATE).getPath()
					+ "/"
					+ StringIntercept(fileName)
					+ ".JPG");
			if (file.exists()) {
				imageLoader.displayImage(picName, hodel.headIcon, options);
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.peo,
						hodel.headIcon, options);
			}
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.peo,
					hodel.headIcon, options);
		}

		final String uName = childData.get(groupPosition).get(childPosition)
				.getEnterprise_staff_name();
		hodel.name.setText(uName);
		// Names are shown in full unless they are exactly 11 characters, which are cut to the
		// first 3 plus "...". An empty name shows the first 3 characters of the mobile plus "..."
		// instead.
		if (uName.length() > 0 && uName.length() != 11) {
			hodel.name.setText(uName);
		} else if (uName.length() == 11) {
			hodel.name.setText(uName.substring(0, 3) + "...");
		} else {
			hodel.name.setText(mobile.substring(0, 3) + "...");
		}

		String uSubext = childData.get(groupPosition).get(childPosition)
				.getEnterprise_staff_subext();
		// Null, "null" and empty sub-extensions all display as blank text.
		if (uSubext != null) {
			if (!"null".equals(uSubext) && !"".equals(uSubext)) {
				hodel.numble.setText(uSubext);
			} else {
				hodel.numble.setText("");
			}
		} else {
			hodel.numble.setText("");
		}
		// Sub-extension "100" gets a separate highlight colour for both the name and the number.
		// All other rows are reset to the default so recycled views don't keep the highlight.
		if ("100".equals(uSubext)) {
			hodel.numble.setTextColor(Color.parseColor("#0097e6"));
			hodel.name.setTextColor(Color.parseColor("#0097e6"));
		} else {
			hodel.numble.setTextColor(Color.parseColor("#333333"));
			hodel.name.setTextColor(Color.parseColor("#333333"));
		}

		// Passes the raw image name, the staff id and the mobile to ImageShowActivity as extras.
		hodel.headIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageShowActivity.class);

				String pic = childData.get(groupPosition).get(childPosition)
						.getEnterprise_staff_img();
				String pid = childData.get(groupPosition).get(childPosition)
						.getEnterprise_staff_id();
				String phonenumber = childData.get(groupPosition)
						.get(childPosition).getEnterprise_staff_mobile();
				intent.putExtra("imgshow", pic);
				intent.putExtra("pid", pid);
				intent.putExtra("phonenumber", phonenumber);
				intent.setClass(mContext, ImageShowActivity.class);
				mContext.startActivity(intent);
			}
		});

		hodel.iv_right.setOnClickListener(new View.OnClickListener() {
			private String pic;

			@Override
			public void onClick(View v) {
				String number = childData.get(groupPosition).get(childPosition)
						.getEnterprise_staff_mobile();
				String name = childData.get(groupPosition).get(childPosition)
						.getEnterprise_staff_name();
				String piconName = childData.get(groupPosition)
						.get(childPosition).getEnterprise_staff_img();
				// The call screen receives the trimmed image name plus ".JPG", or the literal
				// "null" unchanged.
				if (!"null".equals(piconName)) {
					pic = StringIntercept1(piconName) + ".JPG";
				} else {
					pic = piconName;
				}

				String call_type = mprePreferences.getString("call_type", "");
				String snumber = childData.get(groupPosition).get(childPosition)
						.getEnterprise_staff_subext();
				String lnumber = childData.get(groupPosition).get(childPosition)
						.getEnterprise_staff_extension();

				DoubleCallBase callBase = new DoubleCallBase();
				// A call_type of "2" only runs SingleCall. Any other value runs DoubleCall and
				// also opens the call screen through SetStart.
				if ("2".equals(call_type)) {
					callBase.SingleCall(number, mContext);
				} else {
					callBase.DoubleCall(number);
					SetStart(name, number, pic, snumber, lnumber);
				}
			}
		});

		return convertView;
	}

	/**
	 * Packs the callee details into a CallBean and starts CallInterfaceActivity with it serialized
	 * under the key "CompanyFragment".
	 */
	private void SetStart(String name, String number, String piconName,
			String snumber, String lnumber) {

		CallBean mBean = new CallBean();
		mBean.setName(name);
		mBean.setNumber(number);
		mBean.setPicon(piconName);
		mBean.setSnumber(snumber);
		mBean.setLnumber(lnumber);

		Intent intent = new Intent(mContext, CallInterfaceActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CompanyFragment", mBean);
		intent.putExtras(mBundle);
		mContext.startActivity(intent);
	}

	/**
	 * Returns the text between the first "_" and the first ".", e.g. "ab_cd.png" gives start 3 and
	 * end 5, so the result is "cd". The name must contain a "." after that "_".
	 */
	private String StringIntercept(String str) {

		int start = str.indexOf("_") + 1;
		int end = str.indexOf(".");
		return str.substring(start, end);
	}

	/**
	 * Same logic as StringIntercept; used when building the picture name for the call screen.
	 */
	private String StringIntercept1(String str) {

		int start = str.indexOf("_") + 1;
		int end = str.indexOf(".");
		return str.substring(start, end);
	}

	public int getChildrenCount(int groupPosition) {

		return childData.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {

		return groupData.get(groupPosition);
	}

	public int getGroupCount() {

		return groupData.size();
	}

	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ex_group_list, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_ex_name);
			holder.mgroupimg = (ImageView) convertView.findViewById(R.id.img_ex);
			holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		// Group 0's row content is hidden entirely, matching getHeaderState, which never shows a
		// header for it.
		if (groupPosition == 0) {
			holder.rl_content.setVisibility(View.GONE);
		}else{
			holder.rl_content.setVisibility(View.VISIBLE);
			holder.tv.setText(getGroup(groupPosition).toString());
			if (isExpanded) {
				holder.mgroupimg
						.setImageResource(R.drawable.call_details_iocn_down);
			} else {
				holder.mgroupimg.setImageResource(R.drawable.call_details_iocn);
			}
		}

		// The expanded state is captured at bind time. A click then collapses every group if this
		// one was expanded, or expands every group if it was collapsed.
		final boolean isClose = isExpanded;
		holder.mgroupimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int count = getGroupCount();
				if (isClose) {
					for (int i = 0; i < count; i++) {
						exList.collapseGroup(i);
					}
				} else {
					for (int i = 0; i < count; i++) {
						exList.expandGroup(i);
					}
				}
			}
		});

		return convertView;
	}

	public boolean hasStableIds() {

		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	class ViewHodel {

		TextView name, numble;
		ImageView headIcon, iv_right;

	}

	class GroupViewHolder {
		TextView tv;
		ImageView mgroupimg;
		RelativeLayout rl_content;
	}

	// 0: header hidden, 1: header visible, 2: header pushed up
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// A group's last child returns 2, so the next header can push this one up. The group row
		// itself (childPosition -1) of a collapsed group returns 0.
		if (groupPosition == 0) {
			return 0;
		} else {
			final int childCount = getChildrenCount(groupPosition);
			if (childPosition == childCount - 1) {
				return 2;
			} else if (childPosition == -1
					&& !exList.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {

		// Only sets the header text from groupData; the alpha argument is not used.
		String groupitem = groupData.get(groupPosition);
		((TextView) header.findViewById(R.id.tv_ex_name)).setText(groupitem);

	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {

		groupStatusMap.put(groupPosition, status);

	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// Groups with no stored status report 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
