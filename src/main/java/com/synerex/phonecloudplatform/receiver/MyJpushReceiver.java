/*
 * Handles JPush custom messages that arrive as broadcasts and picks a branch by the start of the
 * message text: a JSON array announces a meeting and its members, an object starting with "bcID"
 * reports a member's status change, and one starting with "appId" reports the progress of a
 * two-way call. Meeting branches write through MeetingDbUtils. Call branches format start and end
 * times into the startData and endData fields and then call saveDoubleCall, which writes a
 * recent-call row through RecentlyRecordsUtils. An answer event and the later end event are paired
 * through a key-value map held by MyApplication. Each branch sends an app broadcast so open
 * screens refresh.
 */
package com.synerex.phonecloudplatform.receiver;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;
import com.synerex.phonecloudplatform.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {
	private CompanyInfo currentUser=null;
	/**
	 * Time strings in "yyyy-MM-dd HH:mm:ss" form; onReceive sets them just before it calls
	 * saveDoubleCall, which reads startData for unanswered calls and endData for answered ones.
	 */
	private String startData, endData;
	private SharedPreferences mprePreference;
	/**
	 * userNumber and pid are reloaded from the "mference" preferences (keys "name" and "pid") at
	 * the start of every onReceive, so saveDoubleCall must only run after that.
	 */
	private String userNumber;
	private String pid;
	private String picon;

	/**
	 * The time argument "0" marks an unanswered or busy call; any other value is the duration in
	 * seconds. The method indexes every directory staff member by mobile number, and writes
	 * nothing and sends no broadcast when the calling party is not in that index.
	 */
	@SuppressLint("SimpleDateFormat")//拨打双向电话保存最近通话
	public void saveDoubleCall(String time,String callingParty,String calledParty,Context context) {
		// If two staff share a mobile number, the one put last wins.
		Map<String, CompanyInfo> users = new HashMap<String, CompanyInfo>();
		try {
			List<List<CompanyInfo>> child = MyApplication.getInstance()
					.getChildData();
			for (List<CompanyInfo> c : child) {
				for (CompanyInfo user : c) {
					users.put(user.getEnterprise_staff_mobile(), user);
				}
			}
			 // Any exception while reading the directory leaves currentUser null, so the call is
			 // skipped.
			 currentUser = users.get(callingParty);
		} catch (Exception e) {
			currentUser = null;
			e.printStackTrace();
		}
		if (currentUser == null || "null".equals(currentUser)) {//主叫不在企业通讯录中，不保存记录
			currentUser=null;
		} else {
			// Someone else called this user, so the row describes the caller, with type "2" when
			// unanswered and "1" when answered.
			if (!userNumber.equals(callingParty)) {
				String extension = currentUser.getEnterprise_staff_extension();
				String mobile = currentUser.getEnterprise_staff_mobile();
				String picName = currentUser.getEnterprise_staff_img();
				String subext = currentUser.getEnterprise_staff_subext();
				String name = currentUser.getEnterprise_staff_name();
				if ("null".equals(picName) || picName == null) {
					picon="null";
				}else {
					// The avatar name is cut down to the text between "_" and "." plus ".JPG"; for
					// example "12_face.png" becomes "face.JPG".
					picon = StringIntercept(picName) + ".JPG";
				}
				if ("0".equals(time)) {
					RecentlyRecordsUtils.insertRecord(pid,name,
							mobile,
							subext, extension, startData, null, null,picon,
							 "2",context);
				}else{
					RecentlyRecordsUtils.insertRecord(pid,name,
							mobile,
							subext, extension,  endData, null, time,picon,
							 "1",context);
				}
			} else {
				// This user placed the call, so the row describes the called party and always uses
				// type "0".
				currentUser = users.get(calledParty);
				if (!(currentUser == null || "null".equals(currentUser))) {
					String extension = currentUser.getEnterprise_staff_extension();
					String mobile = currentUser.getEnterprise_staff_mobile();
					String picName = currentUser.getEnterprise_staff_img();
					String subext = currentUser.getEnterprise_staff_subext();
					String name = currentUser.getEnterprise_staff_name();
					if ("null".equals(picName) || picName == null) {
						picName="null";
					}else {
						picName = StringIntercept(picName) + ".JPG";
					}
					if ("0".equals(time)) {
						RecentlyRecordsUtils.insertRecord(pid,name,
								mobile, subext,
								extension, startData,null, null,picName,
								"0",context);
					}else{
						RecentlyRecordsUtils.insertRecord(pid,name,
								mobile, subext,
								extension, endData,null, time,picName,
								"0",context);
					}
				}else {
					// A called number outside the directory gets its name from the local contact
					// list when that list has it.
					if(MyApplication.getInstance().islocallistcontainkey(calledParty)){
						if ("0".equals(time)) {
							RecentlyRecordsUtils.insertRecord(pid,MyApplication.getInstance().getLocallist(calledParty),
									calledParty, null,
									null, startData,null, null,null,
									"0",context);
						}else{
							RecentlyRecordsUtils.insertRecord(pid,MyApplication.getInstance().getLocallist(calledParty),
									calledParty, null,
									null, endData,null, time,null,
									"0",context);
						}
					}else {
						// An unknown number is stored as its own name, with no extension or
						// avatar.
						if ("0".equals(time)) {
							RecentlyRecordsUtils.insertRecord(pid,calledParty,
									calledParty, null, null,
																		startData, null, null,null,
																		"0",context);
						}else{
							RecentlyRecordsUtils.insertRecord(pid,calledParty,
									calledParty, null, null,
									 endData, null, time,null,
									"0",context);
						}
					}
				}
		}
			// Tells the recent-calls screen to reload.
			context.sendBroadcast(new Intent("com.synerex.phonecloudplatform.recordschanged"));//刷新最近通话界面
		}
	}

	private String StringIntercept(String str) {

		// Returns the text between the first "_" and the first "."; with no "_" it starts at index
		// 0, and with no "." substring throws because end is -1.
		int start = str.indexOf("_");
		// 起始索引
		int end = str.indexOf(".");
		// 结束索引
		return str.substring(start + 1, end);

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The prefix checks below compare against exact text, so a message whose JSON has
		// different key order or spacing matches no branch and is ignored.
		mprePreference = context.getSharedPreferences(
				"mference", Context.MODE_PRIVATE);
		userNumber = mprePreference.getString("name", "");
		pid = mprePreference.getString("pid", "");
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.i("jpush", "推送信息返回" + intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE));
			String msg = intent.getExtras().getString(JPushInterface.EXTRA_MESSAGE);
			if (msg.startsWith("[")) {
				// 会议创建成功的返回信息，数组中每一项对应一个会议成员
				try {
					JSONArray array = new JSONArray(msg);
					// Every array element belongs to the same meeting, so the meeting-level fields
					// are read from the first element only.
					JSONObject object=array.getJSONObject(0);
					String meetingId = object.getString("meeting_identifying");
					String meetingroomId = object.getString("meeting_boardroomid");
					String meetingtime = object.getString("meeting_createtime");
					String meetingcreater = object.getString("meeting_initiatorphonenumber");
					mprePreference = context.getSharedPreferences(
							"mference", Context.MODE_PRIVATE);
					String localnumber = mprePreference.getString("name", "");
					// A meeting created by another user is added to the local database; one this
					// user created already exists locally and only has its status set to "1".
					if(!meetingcreater.equals(localnumber)){//返回消息为别人给自己发送的会议，需要加入本地数据库
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						List<List<CompanyInfo>> child = MyApplication.getInstance()
								.getChildData();
						Map<String, CompanyInfo> users = new HashMap<String, CompanyInfo>();
						// With the directory not loaded, the map stays empty and every member
						// below is stored by number with type "4".
						if (child != null) {// 通讯录尚未加载时按号码显示
							for (List<CompanyInfo> c : child) {
								for (CompanyInfo user : c) {
									users.put(user.getEnterprise_staff_mobile(), user);
								}
							}
						}
						List<MeetingMember> meetingMembers=new ArrayList<MeetingMember>();
						for(int i=0;i<array.length();i++){
							JSONObject meetingmember=array.getJSONObject(i);
							String memberNumber= meetingmember.getString("meeting_memberphonenumber");
							MeetingMember member = new MeetingMember();
							// Directory members get type "3" and their stored details; others get
							// type "4" with the number as their name.
							if(users.containsKey(memberNumber)){//存在用得企业下得人，查找出其它信息存入数据库会议人员表
								CompanyInfo currentUser=users.get(memberNumber);
								member.setHeadicon(currentUser.getEnterprise_staff_img());
								member.setName(currentUser.getEnterprise_staff_name());
								member.setNumber(currentUser.getEnterprise_staff_mobile());
								member.setSubext(currentUser.getEnterprise_staff_subext());
								member.setType("3");
							}else {
								member.setNumber(memberNumber);
								member.setName(memberNumber);
								member.setHeadicon("null");
								member.setSubext("");
								member.setType("4");
							}
							meetingMembers.add(member);
						}
						// Members are inserted before the meeting row, both keyed by meetingId.
						MeetingDbUtils.insertMeetingMembers(context,meetingId,meetingMembers);
						// meeting_createtime is epoch milliseconds, formatted as "yyyy-MM-dd
						// HH:mm"; the creator is shown by directory name when known, otherwise by
						// number.
						MeetingDbUtils.insertMeetings(context,
								meetingId,
								meetingroomId,
								"",
								users.containsKey(meetingcreater) ? users.get(meetingcreater).getEnterprise_staff_name() : meetingcreater,
								dateFormat.format(new Date(Long.parseLong(meetingtime))),
								"0",
								"3",
								pid,
								"1"
						);
					}else {
						MeetingDbUtils.updateMeeting(context, meetingId,"1");
					}
					// Sent for both created and updated meetings; a JSON error skips it.
					context.sendBroadcast(new Intent("com.synerex.phonecloudplatform.receivernewmeeting"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.startsWith("{\"bcID\"")){//会议成员状态改变返回信息
				try {
					JSONObject object=new JSONObject(msg);
					Log.i("jpush","会议成员状态改变"+object);
					String bcId=object.getString("identifying");
					String code=object.getString("code");
					String line=object.getString("line");
					String number=object.getString("number");
					MeetingListBean bean =MeetingDbUtils.getMeetingById(context,bcId);
					// One leading "0" is dropped so the number matches stored member numbers, e.g.
					// "013900001111" becomes "13900001111".
					if(!"".equals(number)){
						if(number.startsWith("0")){
							number=number.substring(1);
						}
						if (!"".equals(code) && !(code == null)) {
							MeetingDbUtils.updateMeetingmembers(context, bcId, number, code, line);//改变会议成员状态和line
						}
					}
					// The meeting counts as closed on code 24 for this user's own number, on code
					// 41 or 42, or on code 24 when the stored meeting status is "3"; it is then
					// set to status "2".
					if(("24".equals(code)&&number.equals(userNumber))||"41".equals(code)||"42".equals(code)||("24".equals(code)&&"3".equals(bean.getStatus()))){//会议关闭
						MeetingDbUtils.updateMeeting(context, bcId,"2");
						context.sendBroadcast(new Intent("com.synerex.phonecloudplatform.receivernewmeeting"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent even when parsing failed, so the status screen reloads anyway.
				context.sendBroadcast(new Intent("com.synerex.phonecloudplatform.newstatus"));
			} else if (msg.startsWith("{\"appId\"")){//通话情况返回
				try {
					JSONObject object=new JSONObject(msg);
					String Called=object.getString("calledParty");
					String Calling=object.getString("callingParty");
					String notifyResult=object.getString("notifyResult");
					// Platform timestamps come as "yyyyMMddHHmmss" and are stored as "yyyy-MM-dd
					// HH:mm:ss".
					SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
					SimpleDateFormat dateFormat24 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// No answer: only the start time is known, so the call is saved with time "0".
					if ("CalledNoAnswer".equals(notifyResult)) {
						Date startdata=null;
						try {
							startdata=format.parse(object.getString("timeStamp"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						startData=dateFormat24.format(startdata);
						saveDoubleCall("0",Calling,Called,context);
						// A prompt is shown only when Utils.IsMobiPhoneNum rejects the called
						// number.
						if (!Utils.IsMobiPhoneNum(Called)) {
							showdialog(context,"您拨打的电话"+Called+"没有应答");
						}
					} else if("CalledAnswer".equals(notifyResult)){
						// The map is cleared first so an earlier unfinished call cannot pair with
						// this one.
						MyApplication.getInstance().clearmap();
						MyApplication.getInstance().put("starttime", object.getString("timeStamp"));//开始时间
						MyApplication.getInstance().put("callingParty",Calling);//主叫方
						MyApplication.getInstance().put("calledParty",Called);//被叫方
					} else if ("CallSuccess".equals(notifyResult)||"CallingDisconnect".equals(notifyResult)) {//CallingDisconnect主叫结束通话
						// An end event with no stored answer is ignored, because the call was
						// never answered.
						if (MyApplication.getInstance().isnotempty()) {
							String starttime=MyApplication.getInstance().get("starttime");
							String endtime=object.getString("timeStamp");//结束时间
							String callingParty=MyApplication.getInstance().get("callingParty");//主叫方
							String calledParty=MyApplication.getInstance().get("calledParty");//被叫方
							// The end event is paired only when both parties match the stored
							// answer; the map is cleared after the check whether or not they
							// matched.
							if (Called.equals(calledParty) && Calling.equals(callingParty)) {
								Date enddata=null;
								Date startdata=null;
								try {
									enddata=format.parse(endtime);
									startdata=format.parse(starttime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								endData=dateFormat24.format(enddata);
								startData=dateFormat24.format(startdata);
								long st = startdata.getTime() / 1000;
								long et = enddata.getTime() / 1000;
								// Whole seconds between answer and end; for example 10:00:00 to
								// 10:02:05 gives "125".
								String time = String.valueOf(et - st);
								// Only durations from 1 to 3599 seconds are saved; zero, negative
								// or hour-long results write nothing.
								if (Integer.parseInt(time)< 60 * 60 &&Integer.parseInt(time)>0) {
									saveDoubleCall(time,Calling,Called,context);
								}
							}
							MyApplication.getInstance().clearmap();
						}
					} else if ("CalledBusy".equals(notifyResult)) {
						Date startdata=null;
						try {
							startdata=format.parse(object.getString("timeStamp"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						startData=dateFormat24.format(startdata);
						saveDoubleCall("0",Calling,Called,context);
						if (!Utils.IsMobiPhoneNum(Called)) {
							showdialog(context,"您拨打的电话"+Called+"正在通话中");
						}
					} else if ("CalledNotReachable".equals(notifyResult)) {
						if (!Utils.IsMobiPhoneNum(Called)) {
							showdialog(context,"您拨打的电话"+Called+"暂时无法接通");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 通话结果提示窗口
	 */
	private void showdialog(Context context,String content) {
		// The layout is inflated with no parent, and its button and text view are wired to a
		// dialog that the button or a touch outside closes.
		View pop_view_go = LayoutInflater.from(context).inflate(
				R.layout.receiver_show_dialog, null);

		Button btn_go_later = (Button) pop_view_go
				.findViewById(R.id.btn_later);
		TextView tv_content = (TextView) pop_view_go.findViewById(R.id.tv_content);
		tv_content.setText(content);
		final Dialog result_dialog = new Dialog(context, R.style.Theme_dialog);
		result_dialog.setCanceledOnTouchOutside(true);
		result_dialog.setContentView(pop_view_go);

		btn_go_later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result_dialog.dismiss();
			}
		});
		result_dialog.show();
	}
}
