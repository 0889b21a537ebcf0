/*
 * Shows the members of one running conference in a grid and lets the user end the conference,
 * invite more people, or kick out, re-call, mute or unmute a member. Meeting and member rows are
 * read from the local database by meeting id, and every server action posts to the same conference
 * endpoint on a worker thread with the stored access token. Results come back through the handler,
 * which shows toasts on the main thread. After a successful member change, the worker updates the
 * database and sends the status broadcast, so the receiver reloads the shared member list and
 * refreshes the adapter.
 */
package com.synerex.phonecloudplatform.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.MeetingGoingGvMemberAdapter;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.synerex.phonecloudplatform.utils.ImgLoaderU;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeetingOnGoingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Preferences holding the access token and the enterprise extension, which are read on worker
	 * threads before each request.
	 */
	private SharedPreferences mprePreference;
	private Button btn_cancel;
	private GridView gv_members;
	private TextView tv_theme;
	private TextView tv_count;
	private TextView tv_time;
	// 成员适配器
	private MeetingGoingGvMemberAdapter meetingGoingGvMemberAdapter;
	// 该会议成员列表
	private List<MeetingMember> meetingMembers;

	private String meetingId;
	/**
	 * Conference id sent to the server as bcId, while meetingId keys the local database rows.
	 */
	private String meetingroomId;
	private MeetingListBean meetingListBean;
	// 与会人员状态改变的广播
	private MemberStatusChange memberStatusChange;

	private View pop_view;
	private Dialog pop_member;
	// pop头像，名字
	private ImageView iv_icon;
	private TextView tv_name;
	// 踢出，重新加入，禁言开关
	private LinearLayout ll_kickout, ll_callagain, ll_nomic;

	private ProgressDialog progressDialog;

	/**
	 * Handler codes for ending the conference; member actions use the codes 0 to 7.
	 */
	private static final int SUCCESS = 10;
	private static final int FAIL = 11;
	
	// 引入图片处理对象
	private DisplayImageOptions options;
	// 引入图片加载器
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_ongoing_activity);
		mprePreference = getSharedPreferences("mference", MODE_PRIVATE);
		memberStatusChange = new MemberStatusChange();
		// Registered here and unregistered in onDestroy; the member-action methods send this same
		// action after writing the database.
		IntentFilter mIntentFilter = new IntentFilter("com.synerex.phonecloudplatform.newstatus");
		registerReceiver(memberStatusChange, mIntentFilter);
		initView();
		initData();
	}

	private void initView() {
		gv_members = (GridView) findViewById(R.id.gv_members);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_count = (TextView) findViewById(R.id.tv_count);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		tv_time=(TextView) findViewById(R.id.tv_time);
	}

	private void initData() {
		imageLoader =  ImgLoaderU.getImageLoader(this);
		options = ImgLoaderU.getOptionsCircle();
		// Both ids are required extras; getExtras() on an intent without extras gives null and the
		// read fails.
		meetingId = this.getIntent().getExtras().getString("meetingId");
		meetingroomId = this.getIntent().getExtras().getString("meetingroomId");
		meetingListBean = MeetingDbUtils.getMeetingById(this, meetingId);
		// An empty theme is replaced by the "no theme" placeholder text.
		tv_theme.setText("".equals(meetingListBean.getTheme()) ? "无主题" : meetingListBean.getTheme());
		meetingMembers = new ArrayList<MeetingMember>();
		meetingMembers.addAll(MeetingDbUtils.selectMeetingMembers(this, meetingId));
		// Count is shown in brackets, e.g. 5 members gives "(5)".
		tv_count.setText("(" + meetingMembers.size() + ")");
		tv_time.setText(meetingListBean.getStartTime());
		meetingGoingGvMemberAdapter = new MeetingGoingGvMemberAdapter(MeetingOnGoingActivity.this,
				meetingMembers, meetingroomId, meetingId);
		gv_members.setAdapter(meetingGoingGvMemberAdapter);
		gv_members.setOnItemClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The application-wide dialog is dismissed on both pause and stop, so it never stays over
		// a hidden screen.
		MyApplication.getInstance().DialogDismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking: onPageStart here is paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("MeetingOnGoingActivity");
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeetingOnGoingActivity");
		MobclickAgent.onPause(this);
		MyApplication.getInstance().DialogDismiss();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			meetingend(meetingroomId);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 与会人员邀请
		switch (resultCode) {
		case 2:
			// Result 2 means the invite screen changed the membership, so the list and count are
			// reloaded from the database.
			meetingMembers.clear();
			meetingMembers.addAll(MeetingDbUtils.selectMeetingMembers(this, meetingId));
			tv_count.setText("(" + meetingMembers.size() + ")");
			meetingGoingGvMemberAdapter.notifyDataSetChanged();
			break;
		case 3:
			Toast.makeText(this, "与会人员没有变化", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	};

	/**
	 * Runs on the main thread and receives the codes posted by the worker threads, so toasts and
	 * finishing happen off the network thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both outcomes of ending the conference close the screen; they differ only in the
			// toast.
			case SUCCESS:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "会议结束成功", Toast.LENGTH_SHORT).show();
				MeetingOnGoingActivity.this.finish();
				break;
			case FAIL:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "会议结束失败", Toast.LENGTH_SHORT).show();
				MeetingOnGoingActivity.this.finish();
				break;
			case 0:
				Toast.makeText(getBaseContext(), "踢人成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getBaseContext(), "踢人失败", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getBaseContext(), "加入会议人员成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getBaseContext(), "加入会议人员失败", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(getBaseContext(), "禁言成功", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(getBaseContext(), "解除禁言成功", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(getBaseContext(), "禁言失败", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(getBaseContext(), "解除禁言失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sends operateType 6 with empty userNumber and type; a progress dialog blocks the screen
	 * until the handler gets SUCCESS or FAIL.
	 */
	private void meetingend(final String bcID) {
		progressDialog = ProgressDialog.show(this, "提示", "会议结束中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mprePreference.getString("accessToken", "");
				String path = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/outsideConference.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("operateType", "6");
				params.put("bcId", bcID);
				params.put("userNumber", "");
				params.put("type", "");
				try {
					// A thrown network error, unparsable JSON or a missing "status" key all lead
					// to the catch block and FAIL.
					String result = HttpClientUtils.postToken(path, params, "token=" + token);
					Log.i("hdd", "结束会议返回：" + result);
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					// Only a status of "0" counts as success; any other value is reported as FAIL.
					if (status.equals("0")) {
						handler.sendEmptyMessage(SUCCESS);
					} else {
						handler.sendEmptyMessage(FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(memberStatusChange);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// A click at an index equal to the list size, one past the last member, opens the invite
		// chooser instead of the member menu.
		if (position == meetingMembers.size()) {
			// 与会人员邀请
			MyApplication.getInstance().setCompanychecked(
					MeetingDbUtils.selectMeetingMembersType(getBaseContext(), meetingId, "0"));
			MyApplication.getInstance().setOthernumbers(
					MeetingDbUtils.selectMeetingMembersType(getBaseContext(), meetingId, "2"));
			MyApplication.getInstance()
					.setLocalcheckedlist(MeetingDbUtils.selectLocalMeetingMembers(getBaseContext(), meetingId));
			Intent i = new Intent(getBaseContext(), ChoiceMeegtingActivity.class);
			i.putExtra("choicetype", "add");
			i.putExtra("meetingId", meetingId);
			i.putExtra("meetingroomId", meetingroomId);
			// The result is handled in onActivityResult by result code.
			startActivityForResult(i, 2);
		} else {
			// Each click builds a fresh dialog and rebinds these fields, so they always refer to
			// the most recent member dialog.
			pop_view = LayoutInflater.from(getBaseContext()).inflate(R.layout.meeting_member_operate, null);
			iv_icon = (ImageView) pop_view.findViewById(R.id.iv_icon);
			tv_name = (TextView) pop_view.findViewById(R.id.tv_name);
			ll_kickout = (LinearLayout) pop_view.findViewById(R.id.ll_kickout);
			ll_callagain = (LinearLayout) pop_view.findViewById(R.id.ll_callagain);
			ll_nomic = (LinearLayout) pop_view.findViewById(R.id.ll_nomic);
			pop_member = new Dialog(this, R.style.Theme_dialog);
			pop_member.setCanceledOnTouchOutside(true);
			pop_member.setContentView(pop_view);
			pop_member.show();
			tv_name.setText(meetingMembers.get(position).getName());
			
			String picstring=meetingMembers.get(position).getHeadicon();
			// Compares against the literal text "null" as stored for the member, not a null
			// reference.
			if (!"null".equals(picstring)) {
				// The same cached path is built twice: once as a file URI for the image loader,
				// once as a File to check that the cached image exists.
				String picname="file://" + getBaseContext().getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/" + StringIntercept(picstring) + ".JPG";
				File iconFile = new File(getBaseContext().getDir("iconimg", Context.MODE_PRIVATE).getPath() + "/"+ StringIntercept(picstring) + ".JPG");
				if (iconFile.exists()) {
					imageLoader.displayImage(picname, iv_icon, options);
				}else {
					// A missing cached file or no stored icon falls back to the default person
					// drawable.
					imageLoader.displayImage("drawable://" + R.drawable.peo, iv_icon, options);
				}
			}else {
				imageLoader.displayImage("drawable://" + R.drawable.peo, iv_icon, options);
			}
			ll_callagain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String status = meetingMembers.get(position).getStatus();
					// A rejoin request is sent only when the status is none of 11, 23, 25 or 26; a
					// successful rejoin stores 23, so a repeated tap does nothing until the status
					// changes.
					if (!"11".equals(status) && !"23".equals(status) && !"25".equals(status) && !"26".equals(status)
							|| status == null) {
						// 重新加入
						meetingadd(meetingMembers.get(position).getNumber(), meetingroomId, meetingId);
					}
					pop_member.dismiss();
				}
			});
			ll_kickout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Members whose status is "24" are not sent a kick-out request; the dialog
					// still closes.
					if (!"24".equals(meetingMembers.get(position).getStatus())) {
						// 踢出
						if (meetingMembers.get(position).getLinenumber() != null) {
							meetingkickout(meetingMembers.get(position).getNumber(), "", meetingroomId,
									meetingMembers.get(position).getLinenumber(), meetingId);
						} else {
							meetingkickout(meetingMembers.get(position).getNumber(), "", meetingroomId,
									"" + position, meetingId);
						}
					}
					pop_member.dismiss();
				}
			});
			ll_nomic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Operate type "5" is sent when the status is "25" (the state a successful
					// mute stores), and "4" is sent otherwise; the line number has the same
					// position fallback as kick-out.
					if (meetingMembers.get(position).getLinenumber() != null) {
						if ("25".equals(meetingMembers.get(position).getStatus())) {
							// 解除禁言
							meetingmicstatus(meetingMembers.get(position).getNumber(), "",
									meetingroomId, meetingMembers.get(position).getLinenumber(), "5", meetingId);
						} else {
							// 禁言
							meetingmicstatus(meetingMembers.get(position).getNumber(), "",
									meetingroomId, meetingMembers.get(position).getLinenumber(), "4", meetingId);
						}
					} else {
						if ("25".equals(meetingMembers.get(position).getStatus())) {
							// 解除禁言
							meetingmicstatus(meetingMembers.get(position).getNumber(), "",
									meetingroomId, "" + position, "5", meetingId);
						} else {
							// 禁言
							meetingmicstatus(meetingMembers.get(position).getNumber(), "",
									meetingroomId, "" + position, "4", meetingId);
						}
					}
					pop_member.dismiss();
				}
			});
		}
	}

	/**
	 * Returns the text between the first '_' and the first '.', e.g. "u_abc.jpg" gives "abc"; with
	 * no '_' the start is 0, and a '.' must come after the first '_'.
	 */
	private  String StringIntercept(String str){  
	    int start=str.indexOf("_")+1;  
	    int end=str.indexOf(".");  
	    return str.substring(start, end);  
	}  
	
	/**
	 * Sends operateType 3; on success the member is removed from the database before the broadcast
	 * triggers the list reload.
	 */
	private void meetingkickout(final String userNumber, final String type, final String bcID, final String lineNumber,
			final String meetingId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mprePreference.getString("accessToken", "");
				String path = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/outsideConference.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("operateType", "3");
				params.put("userNumber", userNumber);
				params.put("bcId", bcID);
				params.put("type", type);
				params.put("lineNumber", lineNumber);
				try {
					String result = HttpClientUtils.postToken(path, params, "token=" + token);
					Log.i("hdd", "与会人员踢出返回" + result);
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					if (status.equals("0")) {
						// Database change happens before the broadcast, so the receiver reads the
						// updated rows.
						MeetingDbUtils.kickoutMeetingMember(getBaseContext(), userNumber, meetingId);
						getBaseContext().sendBroadcast(new Intent("com.synerex.phonecloudplatform.newstatus"));
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Sends operateType 2 with type "0" and the enterprise phone from preferences to call the
	 * member again.
	 */
	private void meetingadd(final String userNumber, final String bcID, final String meetingid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mprePreference.getString("accessToken", "");
				String path = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/outsideConference.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("operateType", "2");
				params.put("userNumber", userNumber);
				params.put("bcId", bcID);
				params.put("type", "0");
				params.put("lineNumber", "");
				params.put("enterprise_phone", mprePreference.getString("erpext", ""));
				try {
					String result = HttpClientUtils.postToken(path, params, "token=" + token);
					Log.i("hdd", "与会人员重新加入返回" + userNumber + result);
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					if ("0".equals(status)) {
						// Records status "23" for the member, which the re-call guard in
						// onItemClick then treats as already in progress.
						MeetingDbUtils.updateMeetingmemberStatus(getBaseContext(), meetingid, userNumber, "23");
						getBaseContext().sendBroadcast(new Intent("com.synerex.phonecloudplatform.newstatus"));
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

	/**
	 * Handles both mute (operateType "4") and unmute (any other value, "5" from the caller) and
	 * maps the outcome to handler codes 4/5 on success and 6/7 on failure.
	 */
	private void meetingmicstatus(final String userNumber, final String type, final String bcID,
			final String lineNumber, final String operateType, final String meetingid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String token = mprePreference.getString("accessToken", "");
				String path = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/outsideConference.do";
				Map<String, String> params = new HashMap<String, String>();
				params.put("operateType", operateType);
				params.put("userNumber", userNumber);
				params.put("bcId", bcID);
				params.put("type", type);
				params.put("lineNumber", lineNumber);
				try {
					String result = HttpClientUtils.postToken(path, params, "token=" + token);
					Log.i("hdd", "与会人员禁言状态" + result);
					JSONObject object = new JSONObject(result);
					String status = object.getString("status");
					if (status.equals("0")) {
						if ("4".equals(operateType)) {
							// The toast message is posted before the database write; the list
							// refresh waits for the broadcast sent after it.
							handler.sendEmptyMessage(4);
							// Mute stores status "25", which the mic button later reads to choose
							// unmute.
							MeetingDbUtils.updateMeetingmemberStatus(getBaseContext(), meetingid, userNumber, "25");
						} else {
							handler.sendEmptyMessage(5);
							MeetingDbUtils.updateMeetingmemberStatus(getBaseContext(), meetingid, userNumber, "26");
						}
						getBaseContext().sendBroadcast(new Intent("com.synerex.phonecloudplatform.newstatus"));
					} else {
						if ("4".equals(operateType)) {
							handler.sendEmptyMessage(6);
						} else {
							handler.sendEmptyMessage(7);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Failures are split by operate type, so an unmute failure reports code 7
					// rather than 6.
					if ("4".equals(operateType)) {
						handler.sendEmptyMessage(6);
					} else {
						handler.sendEmptyMessage(7);
					}
				}
			}
		}).start();
	}

	// 自定义广播会议状态改变，成员列表更新
	private class MemberStatusChange extends BroadcastReceiver {
		/**
		 * Runs for every broadcast of the status action: it reloads members for the current
		 * meeting, updates the "(n)" count and refreshes the grid.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			meetingMembers.clear();
			meetingMembers
					.addAll(MeetingDbUtils.selectMeetingMembers(getBaseContext(), meetingId));
			tv_count.setText("(" + meetingMembers.size() + ")");
			meetingGoingGvMemberAdapter.notifyDataSetChanged();
		}
	}
}
