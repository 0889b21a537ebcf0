/*
 * Dials numbers from the dial pad through call(), which types the digits, taps call and builds the
 * call screen the main screen started. Results are read from the views, from the server's recorded
 * requests and stored calls, and from the last dialog. main is set by the login at the start of
 * the test and is shared with call(). Call screens are built outside AppHost, so each one is
 * destroyed by the test.
 */
package com.synerex.phonecloudplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallInterfaceActivityTest {
	/**
	 * Sending this message 20 times stands in for 20 seconds without waiting.
	 */
	private static final int DIALTIMER = 2;// the screen's one-second tick
	private MainActivity main;

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	/**
	 * The call screen waits for the server's call back; 挂断 cancels the call on the server and closes; the call
	 * back from the switchboard is answered and closes the screen; after 20 seconds without it the screen says so
	 * and reports the failed call by mail. Calling one's own number only shows a dialog.
	 */
	@Test
	public void callScreenWaitsForTheCallBack() throws Exception {
		main = AppHost.login("13816800001", "123456");
		ActivityController<CallInterfaceActivity> screen = call("13816800002");
		CallInterfaceActivity calling = screen.get();
		assertEquals("正在回拨", text(calling, R.id.double_title));
		assertEquals("请接听来电", text(calling, R.id.double_contents));
		assertEquals("李明", text(calling, R.id.call_name));
		// The app saves the callId the server returned. The test waits for it so the cancel can be
		// matched to that call.
		String callId = Calls.awaitCallId("13816800002");
		calling.findViewById(R.id.im_call_end).performClick();
		assertTrue(calling.isFinishing());
		// The cancel request is sent asynchronously, so the test polls the server's stored state
		// for the call.
		AppHost.idleUntil(() -> "cancelled".equals(CloudServer.data.optJSONObject("calls").optJSONObject(callId).optString("state")));
		assertEquals(callId, CloudServer.received("/cloudClient/enterpriseCall/cancelCallService.do").get(0).get("callId"));
		screen.pause().stop().destroy();

		screen = call("13916800003");
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// An incoming ringing state makes the screen answer the call back and close.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "021 6100 1000");
		assertTrue(screen.get().isFinishing());
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		// The answer is sent as a media-button broadcast, so the test checks the last one sent.
		assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(sent.size() - 1).getAction());
		screen.pause().stop().destroy();

		screen = call("15816800005");
		for (int i = 0; i < 20; i++) {
			screen.get().handler.sendEmptyMessage(DIALTIMER);
		}
		// Runs the queued tick messages; the 20th shows the failure dialog.
		Calls.layout();
		assertEquals("您拨的电话暂时无法接通，请稍后再拨", Calls.dialogText());
		// The failure mail is sent in the background.
		AppHost.idleUntil(() -> !CloudServer.received("/cloudClient/monitor/monitorbymail.do").isEmpty());
		Map<String, String> mail = CloudServer.received("/cloudClient/monitor/monitorbymail.do").get(0);
		assertEquals("双呼", mail.get("serviceType"));
		assertEquals("13816800001", mail.get("calling"));
		assertEquals("15816800005", mail.get("called"));
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_uitls_ok).performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();

		// Dialing the logged-in user's own number opens a dialog instead of a call.
		Calls.dial(main, "13816800001");
		main.findViewById(R.id.iv_call).performClick();
		screen = Calls.callScreen(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		// Only the cancelled, answered and timed-out calls reached the server; calling one's own
		// number sent no request.
		assertEquals(3, Calls.doubleCalls().size());
	}

	private ActivityController<CallInterfaceActivity> call(String number) throws Exception {
		Calls.dial(main, number);
		main.findViewById(R.id.iv_call).performClick();
		return Calls.callScreen(main);
	}

	private static String text(CallInterfaceActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
