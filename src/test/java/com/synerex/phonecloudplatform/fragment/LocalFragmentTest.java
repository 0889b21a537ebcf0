/*
 * Tests the local contacts tab under Robolectric. The first test registers phone contacts and
 * loads them into the application's phone book through PrefetchContacts. After login it checks the
 * letter-sorted rows, the side bar's letter overlay, the number popup and the calls it starts, and
 * the toast for a contact without a number. The second test logs in with no contacts and follows
 * the permission dialog to the settings screen.
 */
package com.synerex.phonecloudplatform.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.Calls;
import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.PhoneContacts;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.utils.PrefetchContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {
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
	 * The phone's contacts are listed A-Z, each letter shown above its first contact and on the side bar while
	 * touched; a contact's number is offered and called (a Shanghai 021 number without 021); a contact without
	 * a number says so; a contact without a name is listed too.
	 */
	@Test
	public void contactsAreListedByLetterAndCalled() throws Exception {
		// Five contacts: three with numbers (one mobile written with spaces, one landline with
		// area code and dash), one with only a name and one whose name is null.
		PhoneContacts.register(new String[] { "张三", "138 1680 0008" }, new String[] { "阿明" },
				new String[] { "李四", "021-6100 2000" }, new String[] { "李磊", "13916800011" }, new String[] { null });
		new PrefetchContacts().getPhoneContacts();
		// Prefetching runs in the background; waiting until the fourth entry has its numbers
		// ensures numbers, not only names, are loaded before the tab is built.
		AppHost.idleUntil(() -> MyApplication.getInstance().getPhoneBook() != null
				&& MyApplication.getInstance().getPhoneBook().get(3).getNumbers() != null);
		main = AppHost.login("13816800001", "123456");
		main.findViewById(R.id.rbt_local).performClick();
		Calls.layout();
		View page = DialFragment.localFragment.getView();
		ListView list = (ListView) page.findViewById(R.id.local_fragment_list);
		Calls.layout();
		// Five rows: the four named contacts plus the nameless one.
		assertEquals(5, list.getCount());
		String[] names = { "阿明", "李磊", "李四", "张三" };
		// null means the row's letter header is hidden: the second L name follows another L name,
		// so only the first row of each letter shows it.
		String[] letters = { "A", "L", null, "Z" };
		for (int i = 0; i < names.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			assertEquals(letters[i], letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : null);
		}
		View bar = page.findViewById(R.id.sidrbar);
		long t = SystemClock.uptimeMillis();
		// Touching at 25.5/27 of the bar's height lands in the middle of the 26th of 27 equal
		// slots, the one expected to show Z.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 25.5f / 27, 0));
		TextView shown = (TextView) page.findViewById(R.id.dialog);
		assertEquals("Z", shown.getText().toString());
		assertEquals(View.VISIBLE, shown.getVisibility());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, bar.getHeight() * 25.5f / 27, 0));
		// Lifting the finger hides the overlay again.
		assertEquals(View.INVISIBLE, shown.getVisibility());

		list.performItemClick(Calls.row(list, "张三"), 3, 3);
		ListView numbers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_nums);
		assertEquals(1, numbers.getAdapter().getCount());
		// The popup lists the number with its spaces removed.
		numbers.performItemClick(Calls.row(numbers, "13816800008"), 0, 0);
		Calls.awaitCallId("13816800008");
		CallBean bean = Calls.startedCall(main);
		assertEquals("张三", bean.getName());
		assertEquals("13816800008", bean.getNumber());

		list.performItemClick(Calls.row(list, "李四"), 2, 2);
		// numbers still refers to the first popup's list, so that view is expected to be reused;
		// the landline is listed with dash and space removed, while the call goes out without the
		// 021 prefix.
		numbers.performItemClick(Calls.row(numbers, "02161002000"), 0, 0);
		Calls.awaitCallId("61002000");

		// Scrolls back so the first contact's row is laid out before it is looked up.
		list.setSelection(0);
		list.performItemClick(Calls.row(list, "阿明"), 0, 0);
		assertEquals("该联系人无电话号码", ShadowToast.getTextOfLatestToast());
	}

	/** Without contacts (the permission refused) the local page asks for the permission and opens the settings. */
	@Test
	public void noContactsAskForThePermission() throws Exception {
		// No contacts are registered in this test, so the phone book load finds none.
		main = AppHost.login("13816800001", "123456");
		main.findViewById(R.id.rbt_local).performClick();
		Calls.layout();
		assertEquals("读取联系人失败，请允许获取联系人的权限！", Calls.dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_uitls_ok).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
