package com.synerex.phonecloudplatform.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.net.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检测账号状态：账号已注销或体验时间已到时广播账号过期
 */
public class MobileAcountStatusService extends Service {
	private static final int PERIOD = 60 * 1000;
	private Handler handler = new Handler();

	private Runnable check = new Runnable() {
		@Override
		public void run() {
			final SharedPreferences mprePreferences = getSharedPreferences("mference", Context.MODE_PRIVATE);
			new Thread() {
				@Override
				public void run() {
					String path = getResources().getString(R.string.service_path) + "/cloudClient/staff/multiLogin.do";
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", mprePreferences.getString("name", ""));
					params.put("password", mprePreferences.getString("pass", ""));
					params.put("enterpriseId", mprePreferences.getString("eid", ""));
					try {
						String status = new JSONObject(HttpClientUtils.post(path, params)).getString("status");
						Log.i("hdd", "账号状态" + status);
						// 2 用户已注销，3 体验时间已到
						if ("2".equals(status) || "3".equals(status)) {
							sendBroadcast(new Intent("com.synerex.phonecloudplatform.accounttimeout"));
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.postDelayed(check, PERIOD);
				}
			}.start();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.postDelayed(check, PERIOD);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
