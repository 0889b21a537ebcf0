/*
 * Binds the members of an ongoing meeting to list rows. Each row shows a head icon, a name, a mute
 * toggle and a join or kick-out button, all chosen from the member's status code. Tapping the mute
 * or kick button starts a background thread that posts to the conference endpoint with the saved
 * access token. On a "0" reply the thread writes the new state through MeetingDbUtils and
 * broadcasts the newstatus intent. In every case it posts a result code to the handler, which
 * shows a toast on the thread that built the adapter. The adapter never modifies memberlist, so
 * row icons change only after that list is updated and the rows are redrawn.
 */
package com.synerex.phonecloudplatform.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeetingGoingMemberAdapter extends BaseAdapter {

	private Context context;
	private List<MeetingMember> memberlist;
	/**
	 * Sent as bcId in every request this adapter makes.
	 */
	private String meetingroomId;
	/**
	 * Used only to address local database rows; it is never put into the request parameters.
	 */
	private String meetingId;
	
	public MeetingGoingMemberAdapter(Context context, List<MeetingMember> memberlist, String meetingroomId, String meetingId) {
		super();
		this.context=context;
		this.memberlist=memberlist;
		this.meetingroomId=meetingroomId;
		this.meetingId=meetingId;
		imageLoader = ImgLoaderU.getImageLoader(context);
		options = ImgLoaderU.getOptions();
		// The "mference" preferences supply the accessToken sent with each request, and the erpext
		// value sent when a member is re-added.
		mprePreference = context.getSharedPreferences("mference", Context.MODE_PRIVATE);
	}
	//image加载
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SharedPreferences mprePreference;
	
	
	@Override
	public int getCount() {
		return memberlist.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a new row is inflated; recycled rows reuse the
		// holder stored as the tag, so every view below must be reset on each call.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.meeting_ongoing_item, null);
			holder.iv_img=(ImageView) convertView.findViewById(R.id.iv_img);
			holder.iv_gag=(ImageView) convertView.findViewById(R.id.iv_gag);
			holder.iv_status=(ImageView) convertView.findViewById(R.id.iv_status);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_kick=(ImageView) convertView.findViewById(R.id.iv_kick);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(memberlist.get(position).getName());
		String fileName=memberlist.get(position).getHeadicon();
		// The stored head icon is compared with the text "null", not a null reference. Any other
		// value is cut down by StringIntercept to a file name in the app-private iconimg
		// directory.
		if(!"null".equals(fileName)){
			String headicon="file://" + context.getDir("iconimg", Context.MODE_PRIVATE).getPath() +"/"+ StringIntercept(fileName) + ".JPG";
			File iconFile=new File(context.getDir("iconimg", Context.MODE_PRIVATE).getPath()+"/"+StringIntercept(fileName)+".JPG");
			// When the cached icon file does not exist, the bundled peo drawable is shown, so a
			// missing download gives the default picture instead of a stale image from a recycled
			// row.
			if(iconFile.exists()){
				imageLoader.displayImage(headicon, holder.iv_img, options);
			}else{
				imageLoader.displayImage("drawable://" + R.drawable.peo, holder.iv_img, options);
			}
		}else{
			imageLoader.displayImage("drawable://" + R.drawable.peo, holder.iv_img, options);
		}
		
		//status=25禁言状态，00、24未加入
		if("25".equals(memberlist.get(position).getStatus())){
			holder.iv_gag.setImageResource(R.drawable.meeting_on_speakeroff);
		}else{
			holder.iv_gag.setImageResource(R.drawable.meeting_on_speakeron);
		}
		// Not-joined rows hide the mute icon with INVISIBLE, which keeps its space in the layout.
		// Every other status, including 25, counts as joined and shows the kick-out button.
		if("00".equals(memberlist.get(position).getStatus()) || "24".equals(memberlist.get(position).getStatus())){//未加入
			holder.iv_kick.setImageResource(R.drawable.meeting_on_in);
			holder.iv_status.setImageResource(R.drawable.meeting_on_stop);
			holder.iv_gag.setVisibility(View.INVISIBLE);
		}else{//已加入
			holder.iv_kick.setImageResource(R.drawable.meeting_on_out);
			holder.iv_status.setImageResource(R.drawable.meeting_on_go);
			holder.iv_gag.setVisibility(View.VISIBLE);
		}
		
		// Listeners are replaced on every bind, so a recycled row acts on its current position,
		// which each listener captures as the final parameter.
		holder.iv_gag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//禁言切换，没有线路号时以位置作为线路号
				if(memberlist.get(position).getLinenumber() != null){
					// Operate type 5 is sent for a member with status 25 and 4 otherwise.
					// meetingmicstatus later picks its toast and stored status from this same
					// value.
					if("25".equals(memberlist.get(position).getStatus())){//从禁言切换到解除禁言
						meetingmicstatus(memberlist.get(position).getNumber(), "", meetingroomId, memberlist.get(position).getLinenumber(), "5",meetingId);
					}else{
						meetingmicstatus(memberlist.get(position).getNumber(), "", meetingroomId, memberlist.get(position).getLinenumber(), "4",meetingId);
					}
				}else{
					if("25".equals(memberlist.get(position).getStatus())){//从禁言切换到解除禁言
						// The row index is sent as text; for example, the third row sends "2".
						meetingmicstatus(memberlist.get(position).getNumber(), "", meetingroomId, position+"", "5",meetingId);
					}else{
						meetingmicstatus(memberlist.get(position).getNumber(), "", meetingroomId, position+"", "4",meetingId);
					}
				}
			}
		});
		
		holder.iv_kick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//接口挂机或者摘机
				if(memberlist.get(position).getLinenumber() != null){
					// Not-joined members are re-invited through meetingadd, which takes no line
					// number. Joined members are kicked out using the line number, or the row
					// index when there is none.
					if("00".equals(memberlist.get(position).getStatus()) || "24".equals(memberlist.get(position).getStatus())){//原先状态为未加入，需要邀请加入会议，（摘机）
						meetingadd(memberlist.get(position).getNumber(), meetingroomId,meetingId);
					}else{
						meetingkickout(memberlist.get(position).getNumber(), "", meetingroomId, memberlist.get(position).getLinenumber(),meetingId);
					}
				}else{
					if("00".equals(memberlist.get(position).getStatus()) || "24".equals(memberlist.get(position).getStatus())){//原先状态为未加入，需要邀请加入会议，（摘机）
						meetingadd(memberlist.get(position).getNumber(), meetingroomId,meetingId);
					}else{
						meetingkickout(memberlist.get(position).getNumber(), "", meetingroomId, position+"",meetingId);
					}
				}
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views, so findViewById runs only when the row is first inflated.
	 */
	private class ViewHolder{
		ImageView iv_img;
		ImageView iv_kick;
		ImageView iv_gag;
		ImageView iv_status;
		TextView tv_name;
	}
	
	/**
	 * Returns the text between the first underscore and the first dot. For example, "ab_123.jpg"
	 * gives first 3 and last 6, so "123". With no underscore, indexOf gives -1 and the slice
	 * starts at 0. The name must contain a dot at or after that start, or substring throws.
	 */
	private String StringIntercept(String str){
		int first=str.indexOf("_")+1;
		int last=str.indexOf(".");
		return str.substring(first,last);
	}
	private static final int ACTIVALDIAL=27;
	private static final int BEGINCALL=10;
	private static final int BUSY=21;
	private static final int GAG=25;
	private static final int HOOK=23;
	private static final int HUNGUP=24;
	private static final int KICKOUT=0;
	private static final int MEETINGENDED=42;
	private static final int MEETINGONGOING=40;
	private static final int NOREPLY=20;
	private static final int SINGING=11;
	private static final int STOPMEETING=41;
	private static final int UNGAG=26;
	private static final int UNREACHABLE=22;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KICKOUT:
				Toast.makeText(context, "踢人成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(context, "踢人失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "加入会议人员成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "加入会议人员失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(context, "禁言成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(context, "解除禁言成功", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(context, "禁言失败", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(context, "解除禁言失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
	};
	//踢人功能
	private void meetingkickout(String userNumber, String type, String bcID, String lineNumber, String meetingId){
		final String cuserNumber=userNumber;
		final String ctype=type;
		final String cbcID=bcID;
		final String clineNumber=lineNumber;
		final String cmeetingId=meetingId;
		// Runs on its own thread because postToken blocks on the network. Results reach the UI
		// only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The token is read on the worker at call time, so a token saved after the adapter
				// was built is still picked up.
				String token = mprePreference.getString("accessToken", "");
				String path=context.getResources().getString(R.string.service_path)+"/cloudClient/conference/outsideConference.do";
				Map<String, String> params = new HashMap<String, String>();
				// This request sends operateType 3. The click handler always passes an empty type.
				params.put("operateType", "3");
				params.put("userNumber", cuserNumber);
				params.put("bcId", cbcID);//座席会议室
				params.put("type", ctype);
				params.put("lineNumber", clineNumber);
				
				try {
					String jsonStr = HttpClientUtils.postToken(path, params, "token="+token);
					Log.i("hdd", "与会人员踢出返回"+jsonStr);
					JSONObject json = new JSONObject(jsonStr);
					String status = json.getString("status");	
					// Only a "0" status counts as success. The local row is removed before the
					// broadcast, so anything reloading on that intent sees the change.
					if (status.equals("0")) {
						//保存在本地
						MeetingDbUtils.kickoutMeetingMember(context, cuserNumber, cmeetingId);
						//更新观察者
						context.sendBroadcast(new Intent("com.synerex.phonecloudplatform.newstatus"));//刷新列表
						handler.sendEmptyMessage(KICKOUT);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Any network or JSON error, including a reply with no status field, is
					// reported with the kick-out failure code 1.
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
		
	}
	
	//重新加入会议
	private void meetingadd(String userNumber, String bcID, String meetingid){
		final String cuserNumber=userNumber;
		final String cbcID=bcID;
		final String cmeetingid=meetingid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mprePreference.getString("accessToken", "");
				String path=context.getResources().getString(R.string.service_path)+"/cloudClient/conference/outsideConference.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("operateType", "2");
				params.put("userNumber", cuserNumber);
				params.put("bcId", cbcID);//座席会议室
				params.put("type", "0");
				params.put("lineNumber", "");
				// Unlike the other requests, this one also sends the erpext preference as
				// enterprise_phone, always with type "0" and an empty line number.
				params.put("enterprise_phone", mprePreference.getString("erpext", ""));
				
				try {
					String jsonStr = HttpClientUtils.postToken(path, params, "token="+token);
					Log.i("hdd", "与会人员重新加入返回"+cuserNumber+jsonStr);
					JSONObject json = new JSONObject(jsonStr);
					String status = json.getString("status");
					// On success the member is stored as 23, which the row treats as joined, so
					// its button shows kick-out once redrawn.
					if ("0".equals(status)) {
						//保存在本地,会议UI显示是以status为标准(23)是进行中，（24）未加入
						MeetingDbUtils.updateMeetingmemberStatus(context, cmeetingid, cuserNumber, "23");
						//刷新会议人员列表
						context.sendBroadcast(new Intent("com.synerex.phonecloudplatform.newstatus"));
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	
	//人员禁言状态
	private void meetingmicstatus(String userNumber, String type, String bcID, String lineNumber, String operateType, String meetingid){
		final String cuserNumber=userNumber;
		final String ctype=type;
		final String cbcID=bcID;
		final String clineNumber=lineNumber;
		final String coperateType=operateType;
		final String cmeetingid=meetingid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mprePreference.getString("accessToken", "");
				String path=context.getResources().getString(R.string.service_path)+"/cloudClient/conference/outsideConference.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("operateType", coperateType);
				params.put("userNumber", cuserNumber);
				params.put("bcId", cbcID);//座席会议室
				params.put("type", ctype);
				params.put("lineNumber", clineNumber);
				
				try {
					String jsonStr = HttpClientUtils.postToken(path, params, "token="+token);
					Log.i("hdd", "与会人员禁言状态"+jsonStr);
					JSONObject json = new JSONObject(jsonStr);
					String status = json.getString("status");
					if (status.equals("0")) {
						// The success toast is posted before the database write. Status 25 marks
						// the member muted and 26 unmuted; the row shows both as joined.
						if("4".equals(coperateType)){
							handler.sendEmptyMessage(4);
							MeetingDbUtils.updateMeetingmemberStatus(context, cmeetingid, cuserNumber, "25");//加入禁言标记
						}else{
							handler.sendEmptyMessage(5);
							MeetingDbUtils.updateMeetingmemberStatus(context, cmeetingid, cuserNumber, "26");//取消禁言
						}
						
						//更新观察者
						context.sendBroadcast(new Intent("com.synerex.phonecloudplatform.newstatus"));//刷新列表
					} else {
						if("4".equals(coperateType)){
							handler.sendEmptyMessage(6);
						}else{
							handler.sendEmptyMessage(7);
						}
					}
				} catch (Exception e) {
					// Failure codes mirror success: 6 for a failed mute and 7 for a failed unmute,
					// whether the server refused or the request threw.
					e.printStackTrace();
					if("4".equals(coperateType)){
						handler.sendEmptyMessage(6);
					}else{
						handler.sendEmptyMessage(7);
					}
				}
			}
		}).start();
	}

}
