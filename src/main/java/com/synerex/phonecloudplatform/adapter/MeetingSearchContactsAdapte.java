/*
 * Backs the member-picker search list for a new meeting. Each row shows a member's name,
 * sub-extension and number with the search key in blue, plus an avatar that opens
 * ImageShowActivity and a toggle icon. A toggle adds or removes the member in the caller's
 * companychecked list, adjusts the static ChoiceMeegtingActivity.count, redraws the rows and posts
 * to the caller's handler. Name matches are tried in order: direct name, initials, then full
 * pinyin, which is mapped back to name characters through the digit string from getPinyin_simple.
 */
package com.synerex.phonecloudplatform.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.ImageShowActivity;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.ChoiceMeegtingActivity;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:新建会议选人功能 
 * @File: MeetingSearchContactsAdapte.java
 *
 */
public class MeetingSearchContactsAdapte extends BaseAdapter{
	private List<MeetingMember> companyInfos;
	private Context mContext;
	private String key;
	private Handler handler;
	/**
	 * The caller's selection list, kept by reference. Toggles change it in place, and
	 * getcompanychecked returns this same object.
	 */
	private List<MeetingMember> companychecked;
	private SharedPreferences mprePreferences;
	private String name;
	private String picName;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	public MeetingSearchContactsAdapte(List<MeetingMember> companyInfos,Context mContext,String key,
			List<MeetingMember> companychecked,Handler handler) {
		this.companyInfos=companyInfos;
		this.mContext=mContext;
		this.key=key;
		this.handler=handler;
		this.companychecked=companychecked;
		imageLoader = ImgLoaderU.getImageLoader(mContext);
		options = ImgLoaderU.getOptions();
		mprePreferences = mContext.getSharedPreferences("mference", Context.MODE_APPEND);
		// Read once here; getView compares it with each member's number to find the current user's
		// own row.
		name = mprePreferences.getString("name", "");    //用户名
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
		ViewHodel hodel;
		if (convertView == null) {
			hodel = new ViewHodel();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.meeting_search_list_item, null);
			hodel.name = (TextView) convertView.findViewById(R.id.meeting_search_tv_name);
			hodel.numble = (TextView) convertView.findViewById(R.id.meeting_search_tv_numble);
			hodel.headIcon=(ImageView)convertView.findViewById(R.id.meeting_search_list_img);
			hodel.iv_right=(ImageView)convertView.findViewById(R.id.meeting_search_iv_right);
			hodel.tv_mobile=(TextView)convertView.findViewById(R.id.meeting_search_tv_mobile);
			convertView.setTag(hodel);
		} else {
			hodel = (ViewHodel) convertView.getTag();
		}
		String memberNumber=companyInfos.get(position).getNumber();
		// The current user's row hides its toggle, so they cannot toggle themselves. Both branches
		// set visibility because recycled rows keep their previous state.
		if(!name.equals(memberNumber))
		{
			//其他成员
			hodel.iv_right.setVisibility(View.VISIBLE);
		}
		else{
			//自己
			hodel.iv_right.setVisibility(View.GONE);
		}
		// UIL加载头像
		String fileName = companyInfos.get(position).getHeadicon();
		if (!"null".equals(fileName)) {
			picName = "file://" + mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/"
					+ StringIntercept(fileName) + ".JPG";
			File file = new File(mContext.getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + StringIntercept(fileName)
					+ ".JPG");
			if (file.exists() == true) {
				imageLoader.displayImage(picName, hodel.headIcon,options);
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.peo, hodel.headIcon,options);
			}
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.peo, hodel.headIcon,options);
		}
		
		// A new listener is attached on each bind so it captures this row's position. It passes
		// the head-icon name, staff id and number as extras.
		hodel.headIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageShowActivity.class);
				String pic = companyInfos.get(position).getHeadicon();
				String pid = companyInfos.get(position).getEnterprise_staff_id();
				String phonenumber = companyInfos.get(position).getNumber();
				intent.putExtra("imgshow", pic);
				intent.putExtra("pid",pid);
				intent.putExtra("phonenumber",phonenumber);
				intent.setClass(mContext, ImageShowActivity.class);
				mContext.startActivity(intent);
			}
		});
		// Final so the toggle listener acts on this row's member. The icon is reset from
		// membership on each bind, so a recycled row does not keep another member's state.
		final MeetingMember member=companyInfos.get(position);
		if (companychecked.contains(member)) {
			hodel.iv_right.setImageResource(R.drawable.meeting_member_add);
		} else {
			hodel.iv_right.setImageResource(R.drawable.meeting_member_not_add);
		}
		hodel.iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// Removal always decrements the shared counter. Adding is allowed only while the
				// counter is below 7; at 7, a tap on an unchecked member just shows the limit
				// toast.
				if (companychecked.contains(member)) {
					removecompanylist(member);
					ChoiceMeegtingActivity.count--;
				} else {
					if(ChoiceMeegtingActivity.count<7)
					{
						addcompanylist(member);
						ChoiceMeegtingActivity.count++;
					}
					else{
						Toast.makeText(mContext, "会议人数超过最大限制！", Toast.LENGTH_SHORT).show();
					}
				}
				// Rebinding all rows flips the tapped icon. Empty message 5 then lets the
				// handler's owner react to the new selection.
				notifyDataSetChanged();
				handler.sendEmptyMessage(5);
			}
		});
	
		// Direct name match: the name is split at the key's first offset and the matched run is
		// wrapped in a font tag. For example, name "张三丰" with key "三" renders 张, a blue 三, then 丰.
		if (companyInfos.get(position).getName().contains(key)) {
			int start = companyInfos.get(position).getName().indexOf(key);
			int len = key.length();
			Spanned temp_name = Html.fromHtml(companyInfos.get(position).getName().substring(0, start)
					+ "<font color=#0097E6>"
					+ companyInfos.get(position).getName().substring(start, start + len)
					+ "</font>"
					+ companyInfos.get(position).getName()
							.substring(start + len, companyInfos.get(position).getName().length()));
			hodel.name.setText(temp_name);
		}else if (companyInfos.get(position).getPinyin_jianpin().contains(key)) {// 简拼搜索关键字
			int start = companyInfos.get(position).getPinyin_jianpin().indexOf(key);
			int len = key.length();
			Spanned temp_name = Html.fromHtml(companyInfos.get(position).getName().substring(0, start)
					+ "<font color=#0097E6>"
					+ companyInfos.get(position).getName().substring(start, start + len)
					+ "</font>"
					+ companyInfos.get(position).getName()
							.substring(start + len, companyInfos.get(position).getName().length()));
			hodel.name.setText(temp_name);

		}		
		else if (companyInfos.get(position).getPinyin_all().contains(key)) {// 全拼搜索关键字
			// Full-pinyin match: each character of getPinyin_simple is parsed as one digit, the
			// length of one name character's run in getPinyin_all. Running sums of these digits
			// convert the pinyin offset into name indexes.
			int start = companyInfos.get(position).getPinyin_all().indexOf(key);
			Spanned temp_name ;
			String temp_pinyin=companyInfos.get(position).getPinyin_simple();
			int start_temp=0;
			int end_temp=0;
			// Here disList holds each character's end offset. Digits "324" give [3,5,9]. A key of
			// length 2 at offset 3 has one end at or before 3, so start_temp is 1, and one end
			// before 5, so end_temp is 1 before the increment.
			if(start!=0)
			{
				List<Integer> disList=new ArrayList<Integer>();
				disList.add(Integer.parseInt(temp_pinyin.substring(0, 1)));
				for(int i=1;i<temp_pinyin.length();i++){
					
					int d=Integer.parseInt(temp_pinyin.substring(i, i+1));
					disList.add((disList.get(disList.size()-1)+d));				
				}
				for(int i : disList)
				{
					if(start>=i)
					{
						start_temp++;
					}
					if(key.length()+start>i){
						end_temp++;
					}
				}
				// The strict comparison above skips the character that holds the match's last
				// letter; this increment adds it, so the example highlights name[1,2).
				++end_temp ; 	
				temp_name = Html.fromHtml(companyInfos.get(position).getName().substring(0, start_temp)
						+ "<font color=#0097E6>"
						+ companyInfos.get(position).getName().substring(start_temp, end_temp)
						+ "</font>"
						+ companyInfos.get(position).getName()
								.substring(end_temp, companyInfos.get(position).getName().length()));
			}
			else{
				// At offset 0, disList holds start offsets instead: it begins at 0 and omits the
				// last digit. Counting the starts below the match end then gives the end index
				// directly. "324" gives [0,3,5], and a key of length 4 gives end_temp 2, the first
				// two characters.
				List<Integer> disList=new ArrayList<Integer>();
				disList.add(0);
				for(int i=1;i<temp_pinyin.length();i++){
					
					int d=Integer.parseInt(temp_pinyin.substring(i-1, i));
					disList.add((disList.get(disList.size()-1)+d));				
				}
				for(int i : disList)
				{
					if(key.length()+start>i){
						end_temp++;
					}
				}
				temp_name = Html.fromHtml("<font color=#0097E6>"
						+ companyInfos.get(position).getName().substring(0, end_temp)
						+ "</font>"
						+ companyInfos.get(position).getName()
								.substring(end_temp, companyInfos.get(position).getName().length()));
			}
			hodel.name.setText(temp_name);
		} else {
			hodel.name.setText(companyInfos.get(position).getName());
		}
		// The sub-extension and number are highlighted independently of the name, each at the
		// key's first occurrence, and set as plain text when they lack the key.
		if (companyInfos.get(position).getSubext().contains(key)) {
			int start = companyInfos.get(position).getSubext().indexOf(key);
			int len = key.length();
			Spanned temp_num = Html.fromHtml(companyInfos.get(position).getSubext().substring(0, start)
					+ "<font color=#0097E6>"
					+ companyInfos.get(position).getSubext().substring(start, start + len)
					+ "</font>"
					+ companyInfos.get(position).getSubext()
							.substring(start + len, companyInfos.get(position).getSubext().length()));
			hodel.numble.setText(temp_num);
		} else {
			hodel.numble.setText((companyInfos.get(position).getSubext()));
		}
		if (companyInfos.get(position).getNumber().contains(key)) {
			int start = companyInfos.get(position).getNumber().indexOf(key);
			int len = key.length();
			Spanned temp_num = Html.fromHtml(companyInfos.get(position).getNumber().substring(0, start)
					+ "<font color=#0097E6>"
					+ companyInfos.get(position).getNumber().substring(start, start + len)
					+ "</font>"
					+ companyInfos.get(position).getNumber()
							.substring(start + len, companyInfos.get(position).getNumber().length()));
			hodel.tv_mobile.setText(temp_num);
		} else {
			hodel.tv_mobile.setText((companyInfos.get(position).getNumber()) );
		}
		return convertView;
	}

	class ViewHodel {
		TextView name,numble;
		ImageView headIcon,iv_right;
		TextView tv_mobile;		
	}
	/**
	 * Returns the live list, holding the caller's initial members plus any toggled on here.
	 */
	public List<MeetingMember> getcompanychecked(){
		return companychecked;
	}
	private void removecompanylist(MeetingMember info){
		companychecked.remove(info);
	}
	private void addcompanylist(MeetingMember info){
		companychecked.add(info);
	}
	
	/**
	 * 获取字符串中两个字符中间的字符串的函数
	 * */
	private String StringIntercept(String str) {
		int intBegin = str.indexOf("_") + 1;// +1代表从" _ “后面开始
		int intEnd = str.indexOf(".");
		return str.substring(intBegin, intEnd);
	}

}
