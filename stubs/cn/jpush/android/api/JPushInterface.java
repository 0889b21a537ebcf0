package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush SDK (the push service can't be had). A push reaches the app as the broadcast
 * ACTION_MESSAGE_RECEIVED with the text in EXTRA_MESSAGE, sent by a test or a try in the push server's
 * place. setAlias answers its callback with code 0 (alias set).
 */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	/**
	 * Calls back at once with 0; real JPush answers later, asynchronously.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}
