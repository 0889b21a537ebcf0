/*
 * Decides on startup between the guide pager and a timed splash. Both paths end in the same
 * toLogin runnable, which records the visit through the preference object, opens LoginActivity and
 * finishes. On first launch, each drawable in GUIDE_PAGES becomes a stretched ImageView page, and
 * only the last page is clickable. Otherwise the splash layout is shown and toLogin is posted to
 * the handler with a 2000 ms delay.
 */
package com.synerex.phonecloudplatform;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.synerex.phonecloudplatform.activity.BaseActivity;
import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.adapter.NewMeetingViewPagerAdapter;
import com.synerex.phonecloudplatform.utils.MyDamaipreference;

import java.util.ArrayList;
import java.util.List;

/*
 * 欢迎界面：第一次启动显示引导页，之后进入登录界面
 */
public class WelcomeActivity extends BaseActivity {
	private static final int[] GUIDE_PAGES = { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3, R.drawable.guide_page4 };
	private MyDamaipreference preference;
	private Handler handler = new Handler();

	/**
	 * Shared by both paths; it relies on preference having been set in onCreate before it runs.
	 */
	private Runnable toLogin = new Runnable() {
		@Override
		public void run() {
			preference.setComeState();
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = new MyDamaipreference(this);
		if (preference.isFristComein()) {
			// 引导页，点击最后一页进入登录
			setContentView(R.layout.guide);
			List<View> views = new ArrayList<View>();
			for (int page : GUIDE_PAGES) {
				ImageView view = new ImageView(this);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				view.setImageResource(page);
				views.add(view);
			}
			views.get(views.size() - 1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toLogin.run();
				}
			});
			((ViewPager) findViewById(R.id.vp_guide)).setAdapter(new NewMeetingViewPagerAdapter(views));
		} else {
			setContentView(R.layout.activity_welcome);
			handler.postDelayed(toLogin, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes a pending splash callback, so a splash closed early does not open the login
		// screen later.
		handler.removeCallbacks(toLogin);
		super.onDestroy();
	}
}
