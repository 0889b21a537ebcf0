/*
 * Binds each grouped recent-call entry to a list row showing a name with a repeat count, a
 * direction label with the number, a relative time and a contact picture. getView recycles rows
 * through the ViewHodel holder. On each bind it wires three click actions: the right arrow opens
 * call details, the picture opens an image viewer, and the delete button removes the group's rows
 * from the recentlyrecord table. Deletion depends on the list order matching the table's
 * begintime-descending order for the logged-in user, because each entry's counts are used to find
 * its rows by offset. After a delete, the fragment reloads the records and the swiped row is
 * closed.
 */
package com.synerex.phonecloudplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synerex.phonecloudplatform.ImageShowActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.TongActivity;
import com.synerex.phonecloudplatform.bean.RecentlyInfoSort;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.fragment.RecentlyFragment;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.synerex.phonecloudplatform.utils.Utils;
import com.synerex.phonecloudplatform.view.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 最近记录适配器
 */
@SuppressLint("SimpleDateFormat")
public class RecentlyAdapter extends BaseAdapter {
	/**
	 * Grouped entries in display order. The delete handler sums their counts to compute table
	 * offsets, so this order must match the table's order.
	 */
	List<RecentlyInfoSort> infoSorts;
	private Context mContext;
	private RecentlyFragment recentlyFragment;
	private SwipeListView recentlyList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Rewritten on each bind with the icon URI for the row being bound, and only read within that
	 * same bind.
	 */
	@SuppressLint("SdCardPath") private String picName;

	public RecentlyAdapter(List<RecentlyInfoSort> infoSorts, Context context, RecentlyFragment recentlyFragment, SwipeListView recentlyList) {
		this.infoSorts = infoSorts;
		this.mContext = context;
		this.recentlyFragment = recentlyFragment;
		this.recentlyList = recentlyList;
		this.imageLoader = ImgLoaderU.getImageLoader(mContext);
		this.options = ImgLoaderU.getOptions();
	}

	@Override
	public int getCount() {
		return infoSorts.size();
	}

	@Override
	public Object getItem(int position) {
		return infoSorts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHodel hodel;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.recently_list_item, null);

			hodel.name = (TextView) convertView.findViewById(R.id.tv_name);
			hodel.Number = (TextView) convertView
					.findViewById(R.id.tv_number);
			hodel.tian = (TextView) convertView.findViewById(R.id.tv_tian);

			hodel.headInco = (ImageView) convertView.findViewById(R.id.img_head_tupian);
			hodel.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
			hodel.tv_del = (TextView) convertView.findViewById(R.id.tv_del);
			hodel.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);

			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}

		// 设置item项宽高
		LinearLayout.LayoutParams lp_left = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The left part takes the full row width, so the fixed 80dp delete button lies past it.
		hodel.rl_left.setLayoutParams(lp_left);

		LinearLayout.LayoutParams lp_del = new LinearLayout.LayoutParams(Utils.dip2px(mContext, 80.0F),
				LinearLayout.LayoutParams.MATCH_PARENT);
		hodel.tv_del.setLayoutParams(lp_del);

		String count = infoSorts.get(position).getCounts();
		String status = infoSorts.get(position).getStatus();
		String time = infoSorts.get(position).getRtime();
		String snumber = infoSorts.get(position).getSnumber();
		String number = infoSorts.get(position).getNumber();
		// A non-empty snumber replaces the number shown. Calling equals on the literal keeps a
		// null snumber from throwing in this test.
		if(!"".equals(snumber)&&snumber!=null){
			number=snumber;
		}
		String countn;
		// Only groups of more than one call get a suffix: a count of "3" shows "Name(3)", while
		// "1" shows the bare name.
		if (!count.equals("1")) {
			countn = "(" + count + ")";
		} else {
			countn = "";
		}

		hodel.name.setText(infoSorts.get(position).getName() + countn);
		
		// Status "0" is labelled as dialled and "1" as answered, both in grey. Any other value is
		// labelled as missed in red.
		if (status.equals("0")) {
			hodel.Number.setText("拨打 "+number);
			hodel.Number.setTextColor(Color.parseColor("#BABABA"));
		} else if (status.equals("1")) {
			hodel.Number.setText("接听 "+number);
			hodel.Number.setTextColor(Color.parseColor("#BABABA"));
		} else {
			hodel.Number.setText("未接 "+number);
			hodel.Number.setTextColor(Color.parseColor("#F05E45"));
		}

		// rtime must be in yyyy-MM-dd HH:mm:ss form. On a parse error, date stays null and is
		// still passed to getTime.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String showtime = getTime(date);
		hodel.tian.setText(showtime);
		
		// The icon field holds the text "null" when there is no picture. Otherwise the middle part
		// of its name, plus .JPG, names a file in the app-private iconimg directory; that file is
		// shown if it exists, else the default peo drawable.
		if(!"null".equals(infoSorts.get(position).getImg_icon())){
		    picName = "file://" + mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + StringIntercept(infoSorts.get(position).getImg_icon()) + ".JPG";
		    File iconFile = new File(mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + StringIntercept(infoSorts.get(position).getImg_icon()) + ".JPG" );
		    if(iconFile.exists()){
		          imageLoader.displayImage(picName, hodel.headInco, options);
		    }else{
		          imageLoader.displayImage("drawable://" + R.drawable.peo,  hodel.headInco, options);
		    } 
		}else{
			imageLoader.displayImage("drawable://" + R.drawable.peo,  hodel.headInco, options);
		}

		// Listeners are reset on each bind, so a recycled row's closures capture the current
		// position rather than the old one.
		hodel.iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转通话详情
				Intent intent = new Intent(mContext,TongActivity.class);
				intent.putExtra("name", infoSorts.get(position).getName());
				intent.putExtra("number", infoSorts.get(position).getNumber());
				intent.putExtra("snumber", infoSorts.get(position).getSnumber());
				intent.putExtra("headicon", infoSorts.get(position).getImg_icon());
				intent.putExtra("lnumber", infoSorts.get(position).getLnumber());
				mContext.startActivity(intent);
			}
		});
		hodel.tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int curcount=StringToInt(infoSorts.get(position).getCounts());	
				// 前面各条目合计的记录数，即本条目记录在表中的起始偏移
				int head=0;
				// Example: with counts 2 and 3 at positions 0 and 1, deleting position 1 gives
				// head 2 and curcount 3, so the query below returns the third to fifth rows.
				for(int i = 0;i<position;i++) {
					head+=StringToInt(infoSorts.get(i).getCounts());	
				}
				SQLiteDatabase db = CompanyInfoDbHelper.Instance(mContext);
				// Rows are filtered to the user whose pid is stored in preferences and sorted
				// newest first, like the list. The query then skips head rows and takes curcount
				// rows.
				Cursor cursor = db.rawQuery("select begintime,number from recentlyrecord where loginuser = ? order by begintime desc limit ?,?", new String[]{mContext.getSharedPreferences("mference", Context.MODE_PRIVATE).getString("pid", ""),(head)+"",curcount+""});
				if(cursor.moveToFirst()){
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						String btime = cursor.getString(0);
						String  bnumber = cursor.getString(1);
						// Each row is deleted by its begintime and number pair, which removes
						// every table row sharing that pair.
						db.delete("recentlyrecord", "begintime = ? and number = ?", new String[]{btime,bnumber});
					}
				}
				cursor.close();
				db.close();
				//刷新ui
				recentlyFragment.readRecentlyRecord();
				//关闭条目
				recentlyList.hiddenRight(parent.getChildAt(position - recentlyList.getFirstVisiblePosition()), true);
			}
		});

		//图片传递
	    hodel.headInco.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
	    		Intent intent = new Intent(mContext, ImageShowActivity.class);
	    		// The pid for the image viewer is looked up by the stored number, not by snumber.
	    		String pid= RecentlyRecordsUtils.selectpidfromdb(mContext,infoSorts.get(position).getNumber());
		        intent.putExtra("imgshow", infoSorts.get(position).getImg_icon());
		        intent.putExtra("pid", pid);
			    intent.putExtra("phonenumber", infoSorts.get(position).getNumber());
		        intent.setClass(mContext, ImageShowActivity.class);
		        mContext.startActivity(intent);
			}
	    });
	    
		return convertView;
	}

	/**
	 * Returns 0 for null or non-numeric text, so an unreadable count adds nothing to the delete
	 * offset.
	 */
	private int StringToInt(String str) {
		int i = 0;
		try {
			i = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Compares the date with today's midnight. Anything later shows as HH:mm (for example 14:05),
	 * and earlier dates show as month/day.
	 */
	private String getTime(Date date) {
		String todySDF = "HH:mm";
		String yesterDaySDF = "M/d";
		String otherSDF = "M/d";
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		Date now = new Date();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(now);
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);
		targetCalendar.set(Calendar.SECOND, 0);
		String time;
		if (dateCalendar.after(targetCalendar)) {
			SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);

		} else {
			// Moves the boundary back to yesterday's midnight; both remaining branches still
			// format as month/day.
			targetCalendar.add(Calendar.DATE, -1);
			if (dateCalendar.after(targetCalendar)) {
				SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
				time = sfd.format(date);
			} else {
				SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
				time = sfd.format(date);
			}
		}
		return time;
	}

	class ViewHodel {
		TextView name;
		TextView Number;
		TextView tian;

		ImageView headInco;
		ImageView iv_right;
		TextView tv_del;
		RelativeLayout rl_left;
	}
	/**
	 * Returns the text between the first underscore and the first dot, e.g. "u_abc.jpg" gives
	 * "abc". With no underscore it starts at index 0, and a missing dot makes substring throw.
	 */
	private String StringIntercept(String str){
		int start = str.indexOf("_")+1;
		int end = str.indexOf(".");
		return str.substring(start, end);
	}
}
