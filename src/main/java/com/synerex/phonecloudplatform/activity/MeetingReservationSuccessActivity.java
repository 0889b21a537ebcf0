/*
 * Shows the details of one locally stored meeting (theme, start time and member grid) and lets the
 * user confirm, edit, relaunch or cancel it. Which of these is offered depends on the meeting's
 * type and status and on whether the current user is the host. The meeting is loaded from the
 * local meeting database using the meetingId extra. Relaunch and cancel each post a form to the
 * server on a background thread and report back through the shared handler, which dismisses the
 * progress dialog and then updates the local database or navigates. initView must run before
 * initData, because initData sets text and visibility on the buttons that initView looks up.
 */
package com.synerex.phonecloudplatform.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.adapter.MeetingMembersGvAdapter;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.net.HttpClientUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingReservationSuccessActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private String meetingId;
	private String meetingroomId;
	private String type;
	private TextView tv_theme;
	private TextView tv_time;
	private TextView tv_count;
	private GridView gv_members;
	private MeetingMembersGvAdapter meetingMembersGvAdapter;
	private Button btn_ok;
	private MeetingListBean meetingListBean;
	private Button btn_cancle;
	private String status;
	private List<MeetingMember> meetingMembers;
	private SharedPreferences mprePreference;
	private ProgressDialog progressDialog;
	/**
	 * Message codes that the worker threads in relaunchmeeting and cancleMeeting send to handler;
	 * every handled case first dismisses progressDialog.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;
	private static final int FAIL_NOSOUCE = 3;
	private static final int CANCLESUC = 4;
	private static final int CANCLEFAIL = 5;
	/**
	 * Built during construction on the main thread, so toasts, database writes and navigation
	 * after a server reply run here rather than on the worker threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progressDialog.dismiss();
				Bundle bundle = msg.getData();
				// These locals shadow the fields: they hold the new meeting's ids returned by the
				// relaunch, not the ids this screen was opened with.
				String meetingId = bundle.getString("meetingId");
				String meetingroomId = bundle.getString("meetingroomId");
				Toast.makeText(getBaseContext(), "会议重新发起成功", Toast.LENGTH_SHORT).show();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// Records the relaunched meeting locally, with the current minute as its time and
				// the current username from the preferences, then stores the same member list
				// under the new meetingId before opening the ongoing-meeting screen.
				MeetingDbUtils.insertMeetings(getBaseContext(), meetingId, meetingroomId, meetingListBean.getTheme(),
						mprePreference.getString("username", ""), simpleDateFormat.format(new Date()), "0", "0",
						mprePreference.getString("pid", ""), "1");
				MeetingDbUtils.insertMeetingMembers(getBaseContext(), meetingId, meetingMembers);
				Intent intent = new Intent(getBaseContext(), MeetingOnGoingActivity.class);
				intent.putExtra("meetingId", meetingId);
				intent.putExtra("meetingroomId", meetingroomId);
				startActivity(intent);
				finish();
				break;
			case FAIL:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "会议重新发起失败", Toast.LENGTH_SHORT).show();
				break;
			case FAIL_NOSOUCE:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "会议室忙,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			case CANCLESUC:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "预约会议取消成功", Toast.LENGTH_SHORT).show();
				// Sets the local meeting's status to "3", then broadcasts the receivernewmeeting
				// action so its listeners can refresh before this screen closes.
				MeetingDbUtils.updateMeeting(getBaseContext(), meetingListBean.getMeetingId(), "3");
				sendBroadcast(new Intent("com.synerex.phonecloudplatform.receivernewmeeting"));
				finish();
				break;
			case CANCLEFAIL:
				progressDialog.dismiss();
				Toast.makeText(getBaseContext(), "预约会议取消失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_reservation_success_activity);
		mprePreference = getSharedPreferences("mference", MODE_PRIVATE);
		initView();
		initData();
	}

	/**
	 * Needs a meetingId extra with a matching local record. For type "1", status "0" hides btn_ok
	 * and shows the cancel button, status "1" shows a plain confirm, and any other status offers
	 * relaunch. For other types, only the host is offered relaunch, and only when the status is
	 * not "1"; everyone else just confirms.
	 */
	private void initData() {
		iv_back.setOnClickListener(this);
		meetingId = getIntent().getExtras().getString("meetingId");
		meetingListBean = MeetingDbUtils.getMeetingById(this, meetingId);
		type = meetingListBean.getType();
		status = meetingListBean.getStatus();
		if ("1".equals(type)) {
			if ("0".equals(meetingListBean.getStatus())) {
				btn_ok.setText("修改");
				btn_ok.setVisibility(View.GONE);
				btn_cancle.setVisibility(View.VISIBLE);
			} else if ("1".equals(meetingListBean.getStatus())) {
				btn_ok.setText("确定");
			} else {
				btn_ok.setText("重新发起");
			}
		} else {
			if (meetingListBean.getHost().equals(mprePreference.getString("username", ""))) {
				if ("1".equals(meetingListBean.getStatus())) {
					btn_ok.setText("确定");
				} else {
					btn_ok.setText("重新发起");
				}
			} else {
				btn_ok.setText("确定");
			}
		}

		String meeting_theme = meetingListBean.getTheme();
		// An empty theme is shown as a placeholder that reads "no theme".
		tv_theme.setText("".equals(meeting_theme) ? "无主题" : meetingListBean.getTheme());
		tv_time.setText(meetingListBean.getStartTime());
		// A single list instance is shared by the adapter, the member count and the relaunch and
		// cancel requests.
		meetingMembers = new ArrayList<MeetingMember>();
		meetingMembers.addAll(MeetingDbUtils.selectMeetingMembers(this, meetingId));
		tv_count.setText("(" + meetingMembers.size() + ")");
		meetingMembersGvAdapter = new MeetingMembersGvAdapter(this, meetingMembers);
		gv_members.setAdapter(meetingMembersGvAdapter);
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		gv_members = (GridView) findViewById(R.id.gv_members);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_count = (TextView) findViewById(R.id.tv_count);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(this);
	}

	/**
	 * The btn_ok branch repeats the type, status and host checks from initData, so its action
	 * matches the label set there; change both places together.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_ok:
			if ("1".equals(type)) {
				if ("0".equals(meetingListBean.getStatus())) {
					// 跳转到新建会议页面的编辑查看页面
					Intent intent = new Intent(getBaseContext(), NewMeetingActivity.class);
					intent.putExtra("neworrevise", "revise");
					intent.putExtra("meetingId", meetingId);
					startActivity(intent);
					finish();
				} else if ("1".equals(meetingListBean.getStatus())) {
					finish();
				} else {
					relaunchmeeting();
				}
			} else {
				if (meetingListBean.getHost().equals(mprePreference.getString("username", ""))) {
					// 重新开始该会议
					if ("1".equals(meetingListBean.getStatus())) {
						finish();
					} else {
						relaunchmeeting();
					}
				} else {
					finish();
				}
			}
			break;
		case R.id.btn_cancle:
			// When getIsSendEms is "0", the current username goes out as userName; otherwise
			// userName is empty. All other arguments are the same.
			if (meetingListBean.getIsSendEms().equals("0")) {
				cancleMeeting(meetingListBean.getMeetingId(), mprePreference.getString("username", ""),
						meetingListBean.getTheme(), meetingMembers.size() + "", mprePreference.getString("name", ""),
						meetingMembers);
			} else {
				cancleMeeting(meetingListBean.getMeetingId(), "", meetingListBean.getTheme(),
						meetingMembers.size() + "", mprePreference.getString("name", ""), meetingMembers);
			}
			break;
		default:
			break;
		}
	}

	// 重新发起会议
	private void relaunchmeeting() {
		final String userNumber;
		final String type;

		// Starts with the stored name value and appends each member whose number differs from it,
		// adding one "-0" to type per number. Example: name 100 and members 100, 200 and 300 give
		// userNumber 100-200-300 and type 0-0-0.
		String cuserNumber = mprePreference.getString("name", "");
		String ctype = "0";
		for (MeetingMember member : meetingMembers) {
			if (!member.getNumber().equals(cuserNumber)) {
				cuserNumber = cuserNumber + "-" + member.getNumber();
				ctype = ctype + "-0";
			}
		}
		userNumber = cuserNumber;
		type = ctype;
		// Shown before the thread starts; every outcome in the thread, including an exception,
		// posts a message whose handler case dismisses it.
		progressDialog = ProgressDialog.show(this, "提示", "会议重新发起中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String access_token = mprePreference.getString("accessToken", "");
				String serviceaddress = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/outsideConference.do";
				Map<String, String> map = new HashMap<String, String>();
				map.put("operateType", "2");
				map.put("userNumber", userNumber);
				map.put("type", type);
				map.put("bcId", "");
				map.put("theme", meetingListBean.getTheme());
				map.put("enterprise_phone", mprePreference.getString("erpext", ""));
				String result;
				try {
					result = HttpClientUtils.postToken(serviceaddress, map, "token=" + access_token);
					Log.i("hdd", "即时会议返回" + result);
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// Status "0" carries a data string holding a JSON array, and its first entry
					// gives the new ids. Status "3" means the room is busy. Status "1", any other
					// status and any exception, including a malformed reply, all report FAIL.
					if (status.equals("0")) {
						JSONArray jarray = new JSONArray(jobject.getString("data"));
						JSONObject object = jarray.getJSONObject(0);
						String meetingId = object.getString("meeting_identifying");
						String meetingroomId = object.getString("meeting_boardroomid");
						Message message = new Message();
						message.what = SUCCESS;
						Bundle bundle = new Bundle();
						bundle.putString("meetingId", meetingId);
						bundle.putString("meetingroomId", meetingroomId);
						message.setData(bundle);
						handler.sendMessage(message);
					} else if (status.equals("1")) {
						handler.sendEmptyMessage(FAIL);
					} else if (status.equals("3")) {
						handler.sendEmptyMessage(FAIL_NOSOUCE);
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
	protected void onResume() {
		super.onResume();
		// Analytics page tracking; onPageStart here pairs with onPageEnd in onPause.
		MobclickAgent.onPageStart("MeetingReservationSuccessActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeetingReservationSuccessActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Posts a cancel request (operateType "2") with the current time, formatted to the second, as
	 * starttime. Members are sent as mumberphone1 to mumberphone8 by list position, with empty
	 * strings in unused slots. Members past the eighth are not sent, although counts carries the
	 * full list size.
	 */
	private void cancleMeeting(final String meetingID, final String userName, final String theme, final String counts,
			final String initiatorphonenumber, final List<MeetingMember> meetingMembers) {
		progressDialog = ProgressDialog.show(this, "提示", "预约会议取消中，请稍候...");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String time = simpleDateFormat.format(new Date());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String access_token = mprePreference.getString("accessToken", "");
				String serviceaddress = getResources().getString(R.string.service_path)
						+ "/cloudClient/conference/reservationmeeting.do";
				Map<String, String> map = new HashMap<String, String>();
				map.put("meetingId", meetingID);
				map.put("initiatorphonenumber", initiatorphonenumber);
				map.put("starttime", time);
				map.put("userName", userName);
				map.put("theme", theme);
				map.put("mumbernum", counts);
				map.put("operateType", "2");
				map.put("mumberphone1", meetingMembers.get(0).getNumber());
				if (meetingMembers.size() > 1) {
					map.put("mumberphone2", meetingMembers.get(1).getNumber());
				} else {
					map.put("mumberphone2", "");
				}
				if (meetingMembers.size() > 2) {
					map.put("mumberphone3", meetingMembers.get(2).getNumber());
				} else {
					map.put("mumberphone3", "");
				}
				if (meetingMembers.size() > 3) {
					map.put("mumberphone4", meetingMembers.get(3).getNumber());
				} else {
					map.put("mumberphone4", "");
				}
				if (meetingMembers.size() > 4) {
					map.put("mumberphone5", meetingMembers.get(4).getNumber());
				} else {
					map.put("mumberphone5", "");
				}
				if (meetingMembers.size() > 5) {
					map.put("mumberphone6", meetingMembers.get(5).getNumber());
				} else {
					map.put("mumberphone6", "");
				}
				if (meetingMembers.size() > 6) {
					map.put("mumberphone7", meetingMembers.get(6).getNumber());
				} else {
					map.put("mumberphone7", "");
				}
				if (meetingMembers.size() > 7) {
					map.put("mumberphone8", meetingMembers.get(7).getNumber());
				} else {
					map.put("mumberphone8", "");
				}
				map.put("enterprise_phone", mprePreference.getString("erpext", ""));

				String result;
				try {
					result = HttpClientUtils.postToken(serviceaddress, map, "token=" + access_token);
					Log.i("hdd", "取消预约会议返回" + result);
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// Only status "0" counts as cancelled; any other status or exception leaves
					// the local record unchanged and shows a failure toast.
					if (status.equals("0")) {
						handler.sendEmptyMessage(CANCLESUC);
					} else {
						handler.sendEmptyMessage(CANCLEFAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CANCLEFAIL);
				}
			}

		}).start();
	}
}
