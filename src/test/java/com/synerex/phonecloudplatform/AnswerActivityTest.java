package com.synerex.phonecloudplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CloudServer;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {
	/**
	 * The request the app sends to the server to tell the other party about a pause or resume.
	 * CloudServer.received(PUSH) lists those requests in order.
	 */
	private static final String PUSH = "/cloudClient/push/pushMessage.do";

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void incomingCallIsAnsweredPausedResumedAndRecorded() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		// The app stores the downloaded avatar in its private iconimg directory under this name.
		File avatar = new File(main.getDir("iconimg", Context.MODE_PRIVATE), "1443071095561.JPG");
		long size = new File("stubs/cloudserver/avatar.jpg").length();
		// Waits for the file to reach the full length of the stub image, so a partly written file
		// does not count.
		AppHost.idleUntil(() -> avatar.length() == size);
		// Opens the recent tab so DialFragment.recentlyFragment exists for the list checks at the
		// end.
		main.findViewById(R.id.rbt_recently).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// 李明 (extension 6021110000008002) calls
		LinphoneManager.getInstance().callFromRemote("8002");
		ActivityController<AnswerActivity> first = openAnswerScreen("8002");
		AnswerActivity answer = first.get();
		assertEquals("李明", text(answer, R.id.call_name));
		// Universal Image Loader keys its memory cache by the URI, "_" and the target size. A key
		// with this prefix shows the answer screen has loaded the avatar.
		String uri = "file://" + avatar.getPath() + "_";
		AppHost.idleUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(uri)));

		answer.findViewById(R.id.im_answer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, answer.findViewById(R.id.answer_call).getVisibility());
		// Both the answer controls and the ringing ring are hidden once the call is connected.
		assertEquals(View.GONE, answer.findViewById(R.id.img_icon_quan).getVisibility()); // Connected
		// Waits until the call timer shows one second.
		AppHost.idleUntil(() -> "00:01".equals(text(answer, R.id.call_number)));

		AudioManager audio = (AudioManager) answer.getSystemService(Context.AUDIO_SERVICE);
		answer.findViewById(R.id.im_call_mute).performClick();
		answer.findViewById(R.id.im_call_speaker).performClick();
		// The buttons act on the system AudioManager, so their effect is checked there rather than
		// on the views.
		assertTrue(audio.isMicrophoneMute());
		assertTrue(audio.isSpeakerphoneOn());
		answer.findViewById(R.id.im_call_dial).performClick();
		assertEquals(View.VISIBLE, answer.findViewById(R.id.Keyboard_answer).getVisibility());
		answer.findViewById(R.id.im_call_hiddle_bl).performClick();
		assertEquals(View.GONE, answer.findViewById(R.id.Keyboard_answer).getVisibility());

		// the caller's phone pushes that it left for a cellular call, and came back
		push(answer, "pause");
		assertEquals("对方进入普通通话", text(answer, R.id.call_pause));
		push(answer, "resume");
		assertEquals("通话已继续", text(answer, R.id.call_pause));

		// a cellular call here pauses the SIP call; the caller is told, and told again on 继续
		LinphoneManager.getInstance().gsmCallStarted();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("通话暂停,对方等待中", text(answer, R.id.call_pause));
		assertEquals(View.VISIBLE, answer.findViewById(R.id.ll_call_pause).getVisibility());
		answer.findViewById(R.id.iv_call_resume).performClick();
		assertEquals(View.GONE, answer.findViewById(R.id.ll_call_pause).getVisibility());
		// The app sends its pushes from worker threads, so the test waits until both have reached
		// the server. They go to the caller's alias, pause first and resume second.
		AppHost.idleUntil(() -> CloudServer.received(PUSH).size() == 2);
		List<Map<String, String>> pushes = CloudServer.received(PUSH);
		assertEquals("13816800002", pushes.get(0).get("alias"));
		assertEquals("pause", pushes.get(0).get("message"));
		assertEquals("resume", pushes.get(1).get("message"));

		// the far end holds the call
		LinphoneManager.getInstance().pauseByRemote();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("对方进入普通通话", text(answer, R.id.call_pause));
		assertEquals(View.VISIBLE, answer.findViewById(R.id.call_pause).getVisibility());

		answer.findViewById(R.id.im_call_end).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(answer.isFinishing());
		// The controller is outside AppHost's list, so the test destroys it here.
		first.pause().stop().destroy();

		// a second call, never picked up
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LinphoneManager.getInstance().callFromRemote("8002");
		ActivityController<AnswerActivity> second = openAnswerScreen("8002");
		// Hanging up before the call is answered also finishes the screen.
		LinphoneManager.getInstance().hangUpByRemote();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.get().isFinishing());
		second.pause().stop().destroy();

		SQLiteDatabase db = CompanyInfoDbHelper.Instance(main);
		// Ordering by status puts the answered record (1) before the missed one (2).
		Cursor c = db.rawQuery("select status, duration from recentlyrecord where loginuser = '1001' order by status", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("1", c.getString(0));
		// The answered call lasted at least the one second the timer showed.
		assertTrue(Integer.parseInt(c.getString(1)) >= 1);
		c.moveToNext();
		assertEquals("2", c.getString(0));
		c.close();
		db.close();

		ListView list = (ListView) DialFragment.recentlyFragment.getView().findViewById(R.id.recently_list);
		// The list fills asynchronously.
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 2);
		// both records end within the same second: the list may show either first
		assertEquals(new HashSet<String>(Arrays.asList("未接 802", "接听 802")), new HashSet<String>(Arrays.asList(row(list, 0), row(list, 1))));
	}

	@Test
	public void callerOutsideTheDirectoryIsShownByNumber() throws Exception {
		AppHost.login("13816800001", "123456");
		// The caller's number then matches no directory entry, so the name field shows the raw
		// number.
		MyApplication.getInstance().getChildData().get(0).get(0).setEnterprise_staff_extension("8001"); // a short extension
		LinphoneManager.getInstance().callFromRemote("8009");
		ActivityController<AnswerActivity> call = openAnswerScreen("8009");
		assertEquals("8009", text(call.get(), R.id.call_name));
		LinphoneManager.getInstance().hangUpByRemote();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(call.get().isFinishing());
		call.pause().stop().destroy();
	}

	/** The broadcast the incoming call sends opens the answer screen for the caller. */
	private static ActivityController<AnswerActivity> openAnswerScreen(String caller) {
		// Idling delivers the incoming-call broadcast, whose receiver starts the answer screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AnswerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(caller, intent.getStringExtra("name"));
		return Robolectric.buildActivity(AnswerActivity.class, intent).setup();
	}

	private static void push(AnswerActivity answer, String message) {
		// Builds the same intent the JPush SDK broadcasts: its action, the app's package as
		// category, and the message extra. The idle afterwards delivers it.
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.addCategory("com.synerex.phonecloudplatform");
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		answer.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, with no layout needed.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_number)).getText().toString();
	}
}
