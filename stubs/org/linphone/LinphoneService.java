package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for linphone's LinphoneService: the Android service that holds the SIP engine
 * (the LinphoneManager stand-in). It is ready once the host has created it.
 */
public class LinphoneService extends Service {
	private static volatile LinphoneService instance;

	public static boolean isReady() {
		return instance != null;
	}

	public static LinphoneService instance() {
		if (isReady()) {
			return instance;
		}
		throw new RuntimeException("LinphoneService not instantiated yet");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.createAndStart(this);
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
