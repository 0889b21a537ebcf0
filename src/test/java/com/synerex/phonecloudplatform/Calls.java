package com.synerex.phonecloudplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudserver.CloudServer;

import cn.jpush.android.api.JPushInterface;

import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.CallBean;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** What the calling tests share: the dial pad, the calls that reached the server, its pushes, the call screen. */
public final class Calls {
	public static final String DOUBLE_CALL = "/cloudClient/enterpriseCall/doubleCallService.do";

	private Calls() {
	}

	/** Types the digits on the dial tab's keypad, opening it first. */
	public static void dial(MainActivity main, String digits) {
		// iv_dial toggles the keypad, so it is clicked only when the keypad is hidden.
		if (!main.findViewById(R.id.Keyboard).isShown()) {
			main.findViewById(R.id.iv_dial).performClick();
		}
		for (char c : digits.toCharArray()) {
			// Each character needs a view id "keyboard" + c; getIdentifier returns 0 for any other
			// character.
			main.findViewById(main.getResources().getIdentifier("keyboard" + c, "id", main.getPackageName())).performClick();
		}
	}

	/** The double calls that reached the server, oldest first. */
	public static List<Map<String, String>> doubleCalls() {
		return CloudServer.received(DOUBLE_CALL);
	}

	/** Waits until the app has saved the callId the server gave its double call to called; returns that id. */
	public static String awaitCallId(String called) throws Exception {
		// The calls object and the saved callId may both be missing at first, so each poll reads
		// them again.
		AppHost.idleUntil(() -> {
			JSONObject call = CloudServer.data.optJSONObject("calls") == null ? null
					: CloudServer.data.optJSONObject("calls").optJSONObject(callId());
			return call != null && called.equals(call.optString("calledParty"));
		});
		return callId();
	}

	private static String callId() {
		// Empty until the app has stored the callId of its double call.
		return RuntimeEnvironment.getApplication().getSharedPreferences("mference", 0).getString("callId", "");
	}

	/** The call the activity opened last: the CallBean it hands to the call screen. */
	public static CallBean startedCall(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Null when nothing was started. This consumes the intent, like callScreen does.
		return intent == null ? null : (CallBean) intent.getSerializableExtra("CompanyFragment");
	}

	/** Creates the call screen the activity started last, as Android would. */
	public static ActivityController<CallInterfaceActivity> callScreen(Activity from) {
		// Consumes the intent; the returned controller must be destroyed by the caller.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(CallInterfaceActivity.class, intent).setup();
	}

	/** Delivers a JPush message to the app as the JPush SDK broadcasts it. */
	public static void push(String message) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// The category is the app package, the same as on the intents of the JPush SDK.
		intent.addCategory("com.synerex.phonecloudplatform");
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for a few frames: lists lay out their rows. */
	public static void layout() {
		// Runs 100 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The row of the list (as laid out on screen) that shows the text. */
	public static View row(ViewGroup list, String text) {
		// Only rows currently laid out are searched. A list's children are its on-screen rows, not
		// all adapter items.
		layout();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * A depth-first search for a TextView whose whole text equals the given text.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The text (view tv_content) of the dialog shown last. */
	public static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown or the last one was dismissed.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}
}
