/*
 * Shows a single-choice list of packages and tracks which one is chosen. The chosen index starts
 * at 0 and changes when a row is tapped, after which every row is rebound to move the grey
 * highlight and check mark. Callers read the choice through the getChecked methods. The type given
 * at construction decides whether only the price or also the last and discount texts are shown.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.PackagesInfo;

import java.util.List;

public class GetPackagesListExtensionAdapter extends BaseAdapter{
	
	private Context context;
	private List<PackagesInfo> PackagesInfos;
	/**
	 * Index into PackagesInfos of the chosen row; the first item counts as chosen until a tap, so
	 * the getters throw IndexOutOfBoundsException on an empty list.
	 */
	private int  checked = 0;
	private String type;

	
	public GetPackagesListExtensionAdapter(Context context,List<PackagesInfo> PackagesInfos,String type) {
		this.context = context;
		this.PackagesInfos = PackagesInfos;
		this.type = type;
	}
	
	public String getCheckedPrice(){
		return PackagesInfos.get(checked).getPrice();
	}
	
	public String getCheckedLast(){
		return PackagesInfos.get(checked).getLast();
	}
	
	public String getCheckedDiscount(){
		return PackagesInfos.get(checked).getDiscount();
	}
	
	public int getCheckeditemID(){
		return checked;
	}

	@Override
	public int getCount() {
		return PackagesInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return PackagesInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_packages, null);
			viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			viewHolder.tv_price= (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_last = (TextView) convertView.findViewById(R.id.tv_last);
			viewHolder.tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
			viewHolder.iv_ischecked = (ImageView) convertView.findViewById(R.id.iv_ischecked);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the icon and background because recycled rows keep the state of their
		// previous item.
		if(checked == position){
			viewHolder.iv_ischecked.setVisibility(View.VISIBLE);
			viewHolder.rl_content.setBackgroundColor(Color.parseColor("#d4d4d4"));
		}else{
			viewHolder.iv_ischecked.setVisibility(View.INVISIBLE);
			viewHolder.rl_content.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		// Type "0" hides the last and discount texts with INVISIBLE, so they still take their
		// space; any other value shows all three texts.
		if("0".equals(type)){
			viewHolder.tv_last.setVisibility(View.INVISIBLE);
			viewHolder.tv_discount.setVisibility(View.INVISIBLE);
			viewHolder.tv_price.setText(PackagesInfos.get(position).getPrice());
		}else{
			viewHolder.tv_last.setVisibility(View.VISIBLE);
			viewHolder.tv_discount.setVisibility(View.VISIBLE);
			viewHolder.tv_last.setText(PackagesInfos.get(position).getLast());
			viewHolder.tv_discount.setText(PackagesInfos.get(position).getDiscount());
			viewHolder.tv_price.setText(PackagesInfos.get(position).getPrice());
		}
		
		// The listener captures this bind's position, and notifyDataSetChanged rebinds all visible
		// rows so the old choice loses its highlight.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checked = position;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	
	private class ViewHolder{
		public RelativeLayout rl_content;
		private TextView tv_price, tv_last, tv_discount;
		private ImageView iv_ischecked;
	}

}
