/*
 * Builds the immediate-meeting form as a framework Fragment, binding its switch, launch button,
 * add-member icon, start-time row and divider. initView must run before initData because the
 * listeners attach to the views it finds. Only the add-member icon does anything when clicked: it
 * opens ChoiceMeegtingActivity with choicetype "new".
 */
package com.synerex.phonecloudplatform.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.ChoiceMeegtingActivity;

public class ReservationFragment extends Fragment {
	private View rtFragment;
	private CheckBox btSwicht;
	private Button launchOk;
	private ImageView addMember;
	private LinearLayout starttime;
	private View oneLine;

	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is taken before inflating so the click handlers can build intents from it.
		mContext = getActivity();
		rtFragment = inflater.inflate(R.layout.new_immediately_fargment, null);
		initView();
		initData();
		return rtFragment;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btSwicht = (CheckBox) rtFragment.findViewById(R.id.bt_swicht);
		launchOk = (Button) rtFragment.findViewById(R.id.bt_launch_ok);
		addMember = (ImageView) rtFragment.findViewById(R.id.add_member);
		starttime = (LinearLayout) rtFragment.findViewById(R.id.start_time);
		oneLine = (View) rtFragment.findViewById(R.id.one_line);
		// The start-time row and its divider are forced visible, whatever the layout declares.
		starttime.setVisibility(View.VISIBLE);
		oneLine.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		btSwicht.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		launchOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		addMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ChoiceMeegtingActivity.class);
				intent.putExtra("choicetype", "new");
				startActivity(intent);
			}
		});

	}

}
