/*
 * Lists the companies a login can pick from and marks one with a check icon. In the initial mode
 * (ischecked true), the marked row is the one whose enterprise id equals "eid" from the "mference"
 * preferences, which defaults to "0". The first tap on any row leaves that mode permanently, and
 * from then on the mark follows checked. Callers read the choice back through getCheckedid or
 * getCheckeditemID.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.LoginCompanyInfo;

import java.util.List;

public class LoginSelecetCompanyAdapter extends BaseAdapter {

	private Context context;
	private List<LoginCompanyInfo> companyInfos;
	/**
	 * Stays 0 until a row matching the stored id is bound or a row is tapped, so before either
	 * happens getCheckedid reports the first company.
	 */
	public int checked = 0;
	private String curCompanyID;
	private Boolean ischecked = false;

	public LoginSelecetCompanyAdapter(Context context,
			List<LoginCompanyInfo> companyInfos, Boolean ischecked) {
		this.context = context;
		this.companyInfos = companyInfos;
		this.ischecked = ischecked;
		SharedPreferences sp = context.getSharedPreferences("mference",
				Context.MODE_APPEND);
		curCompanyID = sp.getString("eid", "0");
	}

	public String getCheckedid() {
		return companyInfos.get(checked).getEnterprise_id();
	}

	public int getCheckeditemID() {
		return checked;
	}

	@Override
	public int getCount() {
		return companyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return companyInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_company_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_ischecked = (ImageView) convertView
					.findViewById(R.id.iv_ischecked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (ischecked) {
			if (curCompanyID.equals(companyInfos.get(position)
					.getEnterprise_id())) {
				holder.iv_ischecked.setImageResource(R.drawable.check_true);
				// checked is updated only when rows are bound, so a matching row that has not been
				// displayed yet leaves it unchanged.
				checked = position;
			} else {
				holder.iv_ischecked.setImageResource(R.drawable.check_false);
			}
		} else {
			if (checked == position) {
				holder.iv_ischecked.setImageResource(R.drawable.check_true);
			} else {
				holder.iv_ischecked.setImageResource(R.drawable.check_false);
			}
		}
		holder.tv_name.setText(companyInfos.get(position).getEnterprise_name());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the stored-id mode makes the tapped row the only marked one after the
				// redraw.
				ischecked = false;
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
