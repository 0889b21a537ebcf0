package com.synerex.phonecloudplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cloudserver.MeetingEndpoints;

import cn.jpush.android.api.JPushInterface;

import com.synerex.phonecloudplatform.activity.ChoiceMeegtingActivity;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.activity.MeetingOnGoingActivity;
import com.synerex.phonecloudplatform.activity.NewMeetingActivity;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The tests' part of the meeting jobs: the phone's contacts, the push server and the steps to a meeting. */
public final class MeetingHost {

	private MeetingHost() {
	}

	/** Opens the Meeting tab and there 新建会议. */
	public static NewMeetingActivity newMeeting(MainActivity main) throws Exception {
		main.findViewById(R.id.iv_meeting).performClick();
		// This runs the tab switch's posted work so the add_meeting view exists before it is
		// clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.add_meeting).performClick();
		return AppHost.startNext(main);
	}

	/** A page of the new-meeting screen: 0 instant meeting, 1 reservation. */
	public static View page(NewMeetingActivity newMeeting, int index) {
		// Pages are taken by child order. ViewGroup.getChildAt gives null for an index past the
		// last child.
		return ((ViewGroup) newMeeting.findViewById(R.id.viewpager)).getChildAt(index);
	}

	/** Opens the member choice with the grid's last cell (+). */
	public static ChoiceMeegtingActivity choice(Activity from, GridView grid) throws Exception {
		// The + cell is always the grid's last position. No view or id is passed.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		return AppHost.startNext(from);
	}

	/** Types each number in the member choice and adds it. */
	public static void type(ChoiceMeegtingActivity choice, String... numbers) {
		// Each number is set alone and added by its own click, since the click adds what the field
		// holds at that moment.
		for (String number : numbers) {
			((EditText) choice.findViewById(R.id.et_number)).setText(number);
			choice.findViewById(R.id.add_to).performClick();
		}
	}

	/** Hands the result the finished child set to the Activity that started it. */
	public static void returnResult(Activity parent, Activity child) {
		// Robolectric does not deliver results itself. The child's starting intent lets the
		// parent's shadow match the request code.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Chooses typed numbers as the members of a new meeting. */
	public static void chooseNumbers(NewMeetingActivity newMeeting, String... numbers) throws Exception {
		ChoiceMeegtingActivity choice = choice(newMeeting, (GridView) page(newMeeting, 0).findViewById(R.id.gv_members));
		type(choice, numbers);
		// OK must be clicked first, so the result code and intent are set when they are handed
		// back.
		choice.findViewById(R.id.btn_ok).performClick();
		returnResult(newMeeting, choice);
	}

	/** 发起 on the instant tab: the meeting is created and its running screen opens. */
	public static MeetingOnGoingActivity launch(NewMeetingActivity newMeeting) throws Exception {
		newMeeting.findViewById(R.id.bt_launch_ok).performClick();
		// Waits until the screen finishes, so the running screen's start is recorded before
		// startNext reads it.
		AppHost.idleUntil(() -> newMeeting.isFinishing());
		return AppHost.startNext(newMeeting);
	}

	/** The main screen shows again after a screen it started has closed: its tab refreshes in onResume. */
	public static void backTo(MainActivity main) {
		// Pause and then resume, as when returning from another screen, and idle so the refresh
		// posted in onResume runs.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		ShadowLooper.idleMainLooper();
	}

	/** The child of list (row or grid cell) that shows text, or null. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean shows(View view, String text) {
		// This covers TextView subclasses such as Button and EditText too. A TextView is a leaf,
		// so it is not searched further.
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

	/** Delivers to the app, as JPush would, what the server pushed to alias since the last call. */
	public static int deliverPushes(String alias) throws JSONException {
		int count = 0;
		// takePushes drains the pushes, so a second call delivers only messages pushed after the
		// first.
		for (String message : MeetingEndpoints.takePushes(alias)) {
			Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
			// The category is the app's package name, so only receivers filtering on it receive
			// the message.
			intent.addCategory("com.synerex.phonecloudplatform");
			intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
			RuntimeEnvironment.getApplication().sendBroadcast(intent);
			// Idling after each message makes the app handle it before the next one is sent.
			ShadowLooper.idleMainLooper();
			count++;
		}
		return count;
	}
}
