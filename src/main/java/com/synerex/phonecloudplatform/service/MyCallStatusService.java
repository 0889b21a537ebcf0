package com.synerex.phonecloudplatform.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.linphone.LinphoneDeveloper;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * 检测本机的注册状态，来电时发送广播由IncomingReceiveBroadcastReceiver跳转到来电界面
 */
public class MyCallStatusService extends Service {
	public static final String ACTION_CALL_STATUS = "com.synerex.phonecloudplatform.callstatuschange";
	private Handler handler = new Handler();

	private LinphoneDeveloper.ISipEvent sipEvent = new LinphoneDeveloper.ISipEvent() {
		@Override
		public void OnInintialSuccess() {
		}

		@Override
		public void OnUAStatusChanged(LinphoneCore.RegistrationState state, String message) {
			Log.i("hdd", "本机注册状态" + state);
		}

		@Override
		public void OnCallStatusChanged(LinphoneCall call, LinphoneCall.State state, String message) {
			if (state == LinphoneCall.State.IncomingReceived) {
				Intent intent = new Intent(ACTION_CALL_STATUS);
				intent.putExtra("callstatuschange", 0);// 0为来电
				sendBroadcast(intent);
			}
		}
	};

	// 来电界面接管通话状态，通话结束后重新接收状态
	private Runnable watch = new Runnable() {
		@Override
		public void run() {
			LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc == null || lc.getCurrentCall() == null) {
				LinphoneDeveloper.instance().SetEventEntrance(sipEvent);
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(watch);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(watch);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
