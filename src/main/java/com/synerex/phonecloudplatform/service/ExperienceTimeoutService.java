package com.synerex.phonecloudplatform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.synerex.phonecloudplatform.utils.Utils;

/**
 * 体验账号倒计时：每秒广播剩余体验时间，时间到时广播账号过期
 */
public class ExperienceTimeoutService extends Service {
	private Handler handler = new Handler();
	private int left;// 剩余秒数

	private Runnable countdown = new Runnable() {
		@Override
		public void run() {
			left--;
			if (left > 0) {
				Intent intent = new Intent("com.synerex.phonecloudplatform.timeout");
				intent.putExtra("timeout", Utils.secToTime(left));
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			} else {
				sendBroadcast(new Intent("com.synerex.phonecloudplatform.accounttimeout"));
				stopSelf();
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences mprePreferences = getSharedPreferences("mference", Context.MODE_PRIVATE);
		try {
			left = Integer.parseInt(mprePreferences.getString("experiencedtime", "0"));
		} catch (NumberFormatException e) {
			left = 0;
		}
		handler.removeCallbacks(countdown);
		handler.postDelayed(countdown, 1000);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(countdown);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
