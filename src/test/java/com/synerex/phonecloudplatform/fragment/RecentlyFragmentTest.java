/*
 * Tests the recent-calls tab end to end under Robolectric. Records are written straight into the
 * local recent-record table with RecentlyRecordsUtils.insertRecord, the tab is opened and laid
 * out, and the test then reads the grouped rows. It calls back from a row, opens one number's call
 * history and deletes a row. AppHost.start and AppHost.destroyServices bracket the test. Login has
 * to come before record, because record passes the logged-in activity as its context.
 */
package com.synerex.phonecloudplatform.fragment;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.Calls;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.activity.TongActivity;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.db.CompanyInfoDbHelper;
import com.synerex.phonecloudplatform.db.RecentlyRecordsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RecentlyFragmentTest {
	/**
	 * Set by login inside the test and read by record, so record can only run after login.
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
	 * The logged-in user's calls are listed newest first, one row per person and kind with a count; a row calls
	 * again, its arrow shows that person's calls (from their start), its delete removes just that person's rows,
	 * not another user's calls kept on the same phone.
	 */
	@Test
	public void recentCallsAreGroupedCalledShownAndDeleted() throws Exception {
		main = AppHost.login("13816800001", "123456");
		long now = System.currentTimeMillis();
		// The first argument is the owning login user. Only the three records of 1001 belong to
		// the logged-in account, and its two records for the same number collapse into one row
		// with "(2)". That is why the list settles at two rows, and the 2001 record stays hidden.
		record("2001", "陈静", "15816800005", "805", now, "0");
		record("1001", "李明", "13816800002", "802", now - 10000, "0");
		record("1001", "李明", "13816800002", "802", now - 20000, "0");
		record("1001", "张伟", "13916800003", "803", now - 30000, "2");
		main.findViewById(R.id.rbt_recently).performClick();
		Calls.layout();
		ListView list = (ListView) DialFragment.recentlyFragment.getView().findViewById(R.id.recently_list);
		// The adapter is filled after the tab opens, so the test waits for the row count instead
		// of asserting at once.
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("拨打 802", text(Calls.row(list, "李明(2)"), R.id.tv_number));
		View zhang = Calls.row(list, "张伟");
		assertEquals("未接 803", text(zhang, R.id.tv_number));

		// A plain click on a row dials that number again, and awaitCallId blocks until the call
		// for its mobile has an id.
		list.performItemClick(zhang, 1, 1);
		Calls.awaitCallId("13916800003");
		CallBean bean = Calls.startedCall(main);
		assertEquals("张伟", bean.getName());
		// The direct line comes from record: "803".substring(2) is "3", appended to
		// "602111000000800", giving "6021110000008003".
		assertEquals("6021110000008003", bean.getLnumber());

		Calls.row(list, "李明(2)").findViewById(R.id.iv_right).performClick();
		TongActivity history = AppHost.startNext(main);
		ListView calls = (ListView) history.findViewById(R.id.lv_tong);
		AppHost.idleUntil(() -> calls.getAdapter() != null);
		// The history holds both records of that number, with the newer one (now - 10 s) at
		// position 0.
		assertEquals(2, calls.getAdapter().getCount());
		assertEquals("802", text(history.getWindow().getDecorView(), R.id.tv_number));
		assertEquals(new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(now - 75000)),// 通话65秒，结束于 now - 10 秒
				text(calls.getAdapter().getView(0, null, calls), R.id.tv_data));

		// Deleting the missed-call row leaves one row, the grouped pair.
		zhang.findViewById(R.id.tv_del).performClick();
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("李明(2)", text(Calls.row(list, "李明(2)"), R.id.tv_name));
		SQLiteDatabase db = CompanyInfoDbHelper.Instance(main);
		// Three records are left: the grouped pair of 1001 and the 2001 record. The 2001 record
		// began at now, so it sorts first by begintime.
		Cursor left = db.rawQuery("select loginuser, name from recentlyrecord order by begintime desc", null);
		assertEquals(3, left.getCount());
		left.moveToFirst();
		assertEquals("陈静", left.getString(1));
		left.close();
		db.close();
	}

	// a double call's record as the call-result push writes it (colleague's short number and direct line)
	private void record(String pid, String name, String number, String subext, long time, String status) {
		// Answered calls (status "0") get a duration of "65" and every other status gets null. The
		// time is stored as "yyyy-MM-dd HH:mm:ss".
		String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
		RecentlyRecordsUtils.insertRecord(pid, name, number, subext, "602111000000800" + subext.substring(2), begin, null,
				"0".equals(status) ? "65" : null, "null", status, main);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
