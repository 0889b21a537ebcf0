/*
 * Lists experience enterprises by phone with a single-choice check mark and keeps the chosen row
 * index in checked. Tapping a row stores its position and calls notifyDataSetChanged, so the
 * visible rows redraw and only the chosen row shows check_true. Callers read the choice through
 * getCheckedid or getCheckeditemID.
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
import com.synerex.phonecloudplatform.bean.ExperienceEnterpriseInfo;

import java.util.List;

public class SelectExperienceEnterpriseAdapter extends BaseAdapter {

	/**
	 * Index into enterpriseInfos, starting at the first row. It is public, so outside code can
	 * preset or read it directly.
	 */
	public int checked = 0;
	private List<ExperienceEnterpriseInfo> enterpriseInfos;
	private Context context;

	public SelectExperienceEnterpriseAdapter(Context context,
			List<ExperienceEnterpriseInfo> enterpriseInfos) {
		this.context = context;
		this.enterpriseInfos = enterpriseInfos;
	}

	/**
	 * 获取选中的企业id
	 * @return
	 */
	public String getCheckedid() {
		// Needs a non-empty list and checked within range, otherwise get throws.
		return enterpriseInfos.get(checked).getEnterprise_id();
	}

	/**
	 * 获取选中的条目id
	 * @return
	 */
	public int getCheckeditemID() {
		return checked;
	}

	@Override
	public int getCount() {
		return enterpriseInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return enterpriseInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_company_item, null);

			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.iv_ischecked = (ImageView) convertView
					.findViewById(R.id.iv_ischecked);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each bind sets the image explicitly, so a recycled row never keeps a stale check mark.
		if (checked == position) {
			viewHolder.iv_ischecked.setImageResource(R.drawable.check_true);
		} else {
			viewHolder.iv_ischecked.setImageResource(R.drawable.check_false);
		}
		// The row text is the enterprise phone rather than a name.
		viewHolder.tv_name.setText(enterpriseInfos.get(position).getEnterprise_phone());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checked = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		ImageView iv_ischecked;
	}
}
