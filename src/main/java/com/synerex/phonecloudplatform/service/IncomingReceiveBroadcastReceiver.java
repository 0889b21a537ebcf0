/*
 * Opens AnswerActivity for an incoming call. On a broadcast whose int extra "callstatuschange" is
 * 0, it reads the user name of the Linphone current call's remote party and passes it as the
 * "name" extra.
 */
package com.synerex.phonecloudplatform.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synerex.phonecloudplatform.AnswerActivity;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;

/**
 * 来电广播，用户来电时跳转到来电界面
 * 
 */
public class IncomingReceiveBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent statusIntent) {
		// A missing extra defaults to 0, so it is handled as an incoming call too.
		String status = statusIntent.getIntExtra("callstatuschange", 0) + "";
		//回调回来的当前状态，0为来电
		if (status.equals("0")) {
			String phonnum = null;
			try {
				LinphoneCall currentCall = LinphoneManager.getLcIfManagerNotDestroyedOrNull()
						.getCurrentCall();

				LinphoneAddress address = currentCall.getRemoteAddress();
				phonnum = address.getUserName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null when the core or its current call is absent, because the lookup throws
			// and is caught; then nothing opens.
			if (phonnum != null) {
				Intent intent = new Intent(context, AnswerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("name", phonnum);
				context.startActivity(intent);
			}
		}
	}

}
