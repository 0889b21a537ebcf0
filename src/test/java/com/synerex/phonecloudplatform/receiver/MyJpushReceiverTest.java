/*
 * Tests that call-result pushes become recent calls. Each call is dialed through the dial pad, and
 * the test waits for the server's call id. Result pushes built by CallEndpoints.resultPush for
 * that id are then fed to Calls.push. The test checks the list rows, the duration column of
 * recentlyrecord, and any dialog.
 */
package com.synerex.phonecloudplatform.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CallEndpoints;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.Calls;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MyJpushReceiverTest {
	/**
	 * Set by login and used by call and duration.
	 */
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
	 * The server's result pushes of one's double calls become recent calls at once: answered then ended gives one
	 * record with its duration; a busy or unanswered callee gives a record, and for a fixed number a dialog.
	 */
	@Test
	public void callResultsBecomeRecentCalls() throws Exception {
		main = AppHost.login("13816800001", "123456");
		main.findViewById(R.id.rbt_recently).performClick();
		Calls.layout();
		ListView list = (ListView) DialFragment.recentlyFragment.getView().findViewById(R.id.recently_list);
		long now = System.currentTimeMillis();

		// The returned id is what the result pushes must carry to match this call.
		String callId = call("802", "13816800002");
		// The answer push at now - 65 s and the success push at now give the stored duration "65",
		// the gap between the two push times.
		Calls.push(CallEndpoints.resultPush(callId, "CalledAnswer", time(now - 65000)));
		Calls.push(CallEndpoints.resultPush(callId, "CallSuccess", time(now)));
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("拨打 802", text(Calls.row(list, "李明"), R.id.tv_number));
		assertEquals("65", duration("李明"));

		// A busy fixed number raises a dialog. It is closed with its later button before waiting
		// for the second row.
		callId = call("057188888888", "057188888888");
		Calls.push(CallEndpoints.resultPush(callId, "CalledBusy", time(now + 60000)));
		assertEquals("您拨打的电话057188888888正在通话中", Calls.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("拨打 057188888888", text(Calls.row(list, "057188888888"), R.id.tv_number));
		// A busy call was never answered, so its duration column is null.
		assertNull(duration("057188888888"));

		// A mobile found in the directory is listed by name with its short number "803", and an
		// unanswered mobile shows no dialog.
		callId = call("13916800003", "13916800003");
		Calls.push(CallEndpoints.resultPush(callId, "CalledNoAnswer", time(now + 120000)));
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("拨打 803", text(Calls.row(list, "张伟"), R.id.tv_number));
		assertNull(Calls.dialogText());
	}

	/**
	 * Types the digits on the dial pad, presses call, and waits for the call id of number. Short
	 * digits such as "802" are dialed out to the colleague's mobile given as number.
	 */
	private String call(String digits, String number) throws Exception {
		Calls.dial(main, digits);
		main.findViewById(R.id.iv_call).performClick();
		return Calls.awaitCallId(number);
	}

	/**
	 * The timestamp format the result pushes carry.
	 */
	private static String time(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	/**
	 * Reads the duration of the logged-in user's record for name, returning null when the column
	 * is null. The cursor and database are closed before returning.
	 */
	private String duration(String name) {
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(main);
		Cursor c = db.rawQuery("select duration from recentlyrecord where loginuser = '1001' and name = ?", new String[] { name });
		c.moveToFirst();
		String duration = c.getString(0);
		c.close();
		db.close();
		return duration;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
