/*
 * Shows the signed-in user's meetings read from the local database, switching between a swipe list
 * and an empty placeholder. onCreate registers a receiver for the new-meeting and company-changed
 * broadcasts, and onCreateView binds the views and loads the first data. onResume and every
 * received broadcast reload the list through refreshlist. Tapping a row opens the reservation
 * screen for that meeting, and the add icon opens the new-meeting screen. The receiver is
 * registered on the activity context in onCreate and removed from that same context in onDestroy.
 */
package com.synerex.phonecloudplatform.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MeetingReservationSuccessActivity;
import com.synerex.phonecloudplatform.activity.NewMeetingActivity;
import com.synerex.phonecloudplatform.adapter.MeetingListAdapter;
import com.synerex.phonecloudplatform.bean.MeetingListBean;
import com.synerex.phonecloudplatform.db.MeetingDbUtils;
import com.synerex.phonecloudplatform.view.SwipeListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MeetingFragment extends Fragment implements AdapterView.OnItemClickListener {
	// 会议界面
	private View meetingView;
	private ImageView addMeeting;
	private SwipeListView meetingList;
	private RelativeLayout rl_null;
	private LinearLayout ll_list;
	
	/**
	 * Activity captured in onCreate. It is the context for the database query, the intents and the
	 * receiver registration, so it is null until onCreate has run.
	 */
	private Context mContext;
	private SharedPreferences mprePreference;
	/**
	 * Account id from the "pid" preference, or empty if unset; it decides whose meetings are
	 * loaded.
	 */
	private String loginuser;

	/**
	 * Same list object the adapter is built with, so onItemClick positions index it directly.
	 */
	private List<MeetingListBean> meetingListBeans;
	private MeetingListAdapter meetingListAdapter;
	private newmeetingreceiver meetingreceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		meetingView = inflater.inflate(R.layout.bottom_meeting,
				null);
		initView();
		initData();
		return meetingView;
	}

	private void initView() {
		rl_null = (RelativeLayout) meetingView.findViewById(R.id.rl_null);
		addMeeting = (ImageView) meetingView.findViewById(R.id.add_meeting);
		meetingList = (SwipeListView) meetingView.findViewById(R.id.meeting_list);
		ll_list = (LinearLayout) meetingView.findViewById(R.id.ll_list);
	}

	private void initData() {
		
		// onCreateView runs after onCreate, so mContext is already set here; mprePreference must
		// be set here because onResume calls refreshlist, which reads it.
		mprePreference = getActivity().getSharedPreferences("mference",
				Context.MODE_PRIVATE);
		loginuser = mprePreference.getString("pid", "");

		// 获取数据库中会议信息
		if (meetingListBeans == null || meetingListBeans.size() == 0) {
			meetingListBeans = new ArrayList<MeetingListBean>();
		}
		meetingListBeans = MeetingDbUtils.getMeetings(mContext, loginuser);
		// A non-empty result hides the placeholder and shows a newly built adapter; an empty
		// result shows only the placeholder.
		if (meetingListBeans.size() > 0) {
			rl_null.setVisibility(View.GONE);
			ll_list.setVisibility(View.VISIBLE);

			meetingListAdapter = new MeetingListAdapter(mContext,
					meetingListBeans, meetingList, this);
			meetingList.setAdapter(meetingListAdapter);
		} else {
			
			rl_null.setVisibility(View.VISIBLE);
			ll_list.setVisibility(View.GONE);
		}

		meetingList.setOnItemClickListener(this);
		// 新增会议
		addMeeting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewMeetingActivity.class);
				intent.putExtra("neworrevise", "new");
				startActivity(intent);
			}
		});

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");
		// Reloads each time the page comes back, so meetings created in other screens appear.
		refreshlist();
	}

    /**
     * 会议列表项点击操作
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position comes from the adapter built on this same list, so it maps straight to the
		// tapped meeting.
		String meetingId = meetingListBeans.get(position).getMeetingId();
		Intent reservation = new Intent(mContext,
				MeetingReservationSuccessActivity.class);
		reservation.putExtra("meetingId", meetingId);
		startActivity(reservation);
	}

	public void refreshlist() {
		// Re-reads the account id so a changed login sees its own meetings; the adapter is then
		// rebuilt from a fresh query rather than updated.
		loginuser = mprePreference.getString("pid", "");

		meetingListBeans = MeetingDbUtils.getMeetings(mContext, loginuser);
		if (meetingListBeans.size() > 0) {
			rl_null.setVisibility(View.GONE);
			ll_list.setVisibility(View.VISIBLE);

			meetingListAdapter = new MeetingListAdapter(mContext,
					meetingListBeans, meetingList, this);
			meetingList.setAdapter(meetingListAdapter);
		} else {
			
			rl_null.setVisibility(View.VISIBLE);
			ll_list.setVisibility(View.GONE);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		meetingreceiver = new newmeetingreceiver();
		// Both actions reach the same receiver and therefore the same refreshlist call.
		IntentFilter filter = new IntentFilter(
				"com.synerex.phonecloudplatform.receivernewmeeting");
		filter.addAction("com.synerex.phonecloudplatform.companychanged");
		this.mContext.registerReceiver(meetingreceiver, filter);
	}

	public void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate, or the receiver stays registered on the
		// activity after the fragment is gone.
		this.mContext.unregisterReceiver(meetingreceiver);
	}

	private class newmeetingreceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshlist();
		}
	}

}
