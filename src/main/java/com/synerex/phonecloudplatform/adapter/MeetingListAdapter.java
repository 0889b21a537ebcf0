/*
 * Binds saved meetings to rows of a SwipeListView. Each row shows the theme, host, a reformatted
 * start time and a colored status label, plus a delete pane. Status "0", "1" and "2" map to not
 * started, running and finished; any other value is shown as cancelled. Only finished and
 * cancelled rows show the delete pane. Deleting removes the meeting and its members through
 * MeetingDbUtils, asks the owning MeetingFragment to reload, then slides the row closed with
 * hiddenRight.
 */
package com.synerex.phonecloudplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.fragment.MeetingFragment;
import com.synerex.phonecloudplatform.utils.Utils;
import com.synerex.phonecloudplatform.view.SwipeListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class MeetingListAdapter extends BaseAdapter {

	private Context context;
	private List<MeetingListBean> mymeetinglists;
	/**
	 * Held only to slide a row closed after its delete pane is tapped.
	 */
	private SwipeListView meetingList;
	private MeetingFragment meetingFragment;
	
	public MeetingListAdapter(Context context, List<MeetingListBean> mymeetinglists, SwipeListView meetingList, MeetingFragment meetingFragment) {
		super();
		this.context=context;
		this.mymeetinglists=mymeetinglists;
		this.meetingList=meetingList;
		this.meetingFragment=meetingFragment;
	}
	
	@Override
	public int getCount() {
		return mymeetinglists.size();
	}

	@Override
	public Object getItem(int position) {
		return mymeetinglists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.meetinglist_item, null);
			holder.tv_theme=(TextView) convertView.findViewById(R.id.tv_theme);
			holder.tv_host=(TextView) convertView.findViewById(R.id.tv_host);
			holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			holder.ll_left=(LinearLayout) convertView.findViewById(R.id.ll_left);
			holder.tv_del=(TextView) convertView.findViewById(R.id.tv_del);
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Layout params are reset on every bind, so a recycled row keeps the same geometry: the
		// left content spans the full row and the delete pane is 80dp wide, converted to pixels by
		// Utils.dip2px.
		LinearLayout.LayoutParams params_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.ll_left.setLayoutParams(params_left);
		LinearLayout.LayoutParams params_right = new LinearLayout.LayoutParams(Utils.dip2px(context, 80),LinearLayout.LayoutParams.MATCH_PARENT);
		holder.tv_del.setLayoutParams(params_right);
		
		if("0".equals(mymeetinglists.get(position).getStatus())){//未开始
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.meeting_not_start));
			holder.tv_status.setText("未开始");
			holder.tv_del.setVisibility(View.GONE);
		}else if("1".equals(mymeetinglists.get(position).getStatus())){//进行中
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.meeting_runing));
			holder.tv_status.setText("进行中");
			holder.tv_del.setVisibility(View.GONE);
		}else if("2".equals(mymeetinglists.get(position).getStatus())){//已完成
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.meeting_done));
			holder.tv_status.setText("已完成");
			holder.tv_del.setVisibility(View.VISIBLE);
		}else {//已取消
			holder.tv_status.setTextColor(context.getResources().getColor(R.color.meeting_done));
			holder.tv_status.setText("已取消");
			holder.tv_del.setVisibility(View.VISIBLE);
		}
		
		String theme;
		// Only the empty string gets the placeholder; any other value is shown as stored.
		if("".equals(mymeetinglists.get(position).getTheme())){
			theme="无主题";
		}else{
			theme=mymeetinglists.get(position).getTheme();
		}
		holder.tv_theme.setText(theme);
		
		// The start time is parsed with pattern yyyy-MM-dd HH:mm and shown as MM/dd HH:mm,
		// dropping the year. If parsing fails, the exception is printed and the row shows an empty
		// time.
		SimpleDateFormat startFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat showFormat = new SimpleDateFormat("MM/dd HH:mm");
        Date date = null;
        try {
			date = startFormat.parse(mymeetinglists.get(position).getStartTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
        String time = date != null ? showFormat.format(date) : "";
		holder.tv_time.setText(time);
		
		holder.tv_host.setText("主持人："+mymeetinglists.get(position).getHost());
		
		//删除item，数据库更新，界面刷新
		holder.tv_del.setOnClickListener(new View.OnClickListener() {
			// The parent holds only visible rows, so the row view is found by subtracting the
			// first visible position. For example, position 7 with first visible 5 gives child 2.
			@Override
			public void onClick(View v) {
				//数据库删除
				MeetingDbUtils.deletMeeting(context, mymeetinglists.get(position).getMeetingId());
				// The meeting and all its member rows are deleted by the same meeting id before
				// the fragment refresh, so the reloaded list no longer contains it.
				MeetingDbUtils.deleteAllMeetingMemberById(context, mymeetinglists.get(position).getMeetingId());
				//tab界面刷新
				meetingFragment.refreshlist();
				//滑动复位
				meetingList.hiddenRight(parent.getChildAt(position - meetingList.getFirstVisiblePosition()), true);
			}
		});
		return convertView;
	}
	
	private class ViewHolder{
		TextView tv_theme, tv_host, tv_time, tv_status, tv_del;
		LinearLayout ll_left;
	}
}
