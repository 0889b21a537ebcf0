/*
 * Shows one row per call record for a single contact: direction, talk time and a month-day
 * timestamp. getView chooses the direction label from status. When duration is present, it is
 * shown as hours, minutes and seconds in dark text; a null duration is treated as not connected
 * and shown in red. The timestamp comes from getDate, or from getDateD when a duration exists,
 * which moves begintime back by that many seconds.
 */
package com.synerex.phonecloudplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.RecordsInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 通话详情适配器
 */
public class TongAdapter extends BaseAdapter {
	private List<RecordsInfo> recordinfos;
	private Context mContext;

	public TongAdapter(List<RecordsInfo> recordinfos, Context context) {
		this.recordinfos = recordinfos;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return recordinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return recordinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodel hodel;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tong_list_item, null);
			hodel.tData = (TextView) convertView.findViewById(R.id.tv_data);
			hodel.tCall = (TextView) convertView.findViewById(R.id.tv_call_out);
			hodel.tTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		String begintime = recordinfos.get(position).getBegintime();
		String duration = recordinfos.get(position).getDuration();
		// Only status "0" counts as dialled; every other value is labelled as answered.
		if (recordinfos.get(position).getStatus().equals("0")) {
			hodel.tCall.setText("拨打");
			if(duration!= null){
				hodel.tTime.setText(secToTime(duration));
				hodel.tTime.setTextColor(Color.parseColor("#333333"));
			}else{
				hodel.tTime.setText("未接通");
				hodel.tTime.setTextColor(Color.parseColor("#EA5E45"));
			}
		} else {
			hodel.tCall.setText("接听");
			if(duration!= null){
				hodel.tTime.setText(secToTime(duration));
				hodel.tTime.setTextColor(Color.parseColor("#333333"));
			}else{
				hodel.tTime.setText("未接通");
				hodel.tTime.setTextColor(Color.parseColor("#EA5E45"));
			}
		}
		// With a duration the shown time is moved back by it, so a begintime of 10:05:00 with
		// duration "120" displays 10:03.
		if(duration!= null){
			hodel.tData.setText(getDateD(begintime,duration));
		}else{
			hodel.tData.setText(getDate(begintime));
		}
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(String datetime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatd = new SimpleDateFormat("MM月dd日  HH:mm");
		Date date = null;
		try {
			date = format.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatd.format(date);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getDateD(String datetime,String duration) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatd = new SimpleDateFormat("MM月dd日  HH:mm");
		Date date = null;
		try {
			date = format.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The 1000L factor keeps the seconds-to-milliseconds product in long arithmetic, so a
		// large duration cannot overflow int.
		long millis = date.getTime() - StringToInt(duration) * 1000L;// 时长为秒
		Date shownDate = new Date(millis);
		return formatd.format(shownDate);
	}

	class ViewHodel {
		TextView tData;
		TextView tCall;
		TextView tTime;

	}
	/**
	 * Null or non-numeric text becomes 0, which getDateD subtracts as no shift and secToTime turns
	 * into an empty string.
	 */
	private int StringToInt(String str ){
		int i = 0;
		try {
			i=Integer.parseInt(str);
		} catch (Exception e) {
			i=0;
		}
		return i;
	}
	/**
	 * Splits total seconds into hours, minutes and seconds and drops any zero part, e.g. 3725
	 * gives 1时2分5秒 and 60 gives 1分. A value of 0 or unreadable text gives an empty string.
	 */
	private String secToTime(String time) {
		String timeStr = "";
		int totalSeconds = StringToInt(time);
		int hour = totalSeconds/3600;
		int minute = (totalSeconds % 3600)/60;
		int second = totalSeconds % 60;
		if (hour > 0) {
			timeStr = timeStr +  hour + "时";
		}
		if(minute > 0){
			timeStr = timeStr + minute + "分";
		}
		if(second >0){
			timeStr = timeStr + second + "秒";
		}
		return timeStr;
	}
}
