package com.synerex.phonecloudplatform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.CallInterfaceActivity;
import com.synerex.phonecloudplatform.Calls;
import com.synerex.phonecloudplatform.MyApplication;
import com.synerex.phonecloudplatform.PhoneContacts;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.utils.PrefetchContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DialPadTest {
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
	 * The keypad's number goes to the server as a double call from the user's own mobile and the call screen opens:
	 * a colleague's mobile with the colleague's name, a 12-digit fixed number under the number, a short number
	 * calls the colleague who has it; a number of no valid length shows a dialog and calls nobody.
	 */
	@Test
	public void typedNumbersAreCalledBack() throws Exception {
		main = AppHost.login("13816800001", "123456");

		Calls.dial(main, "13916800003");
		assertEquals("13916800003", DialFragment.et_search.getText().toString());
		main.findViewById(R.id.iv_call).performClick();
		Calls.awaitCallId("13916800003");
		Map<String, String> call = Calls.doubleCalls().get(0);
		assertEquals("13816800001", call.get("callingParty"));
		// announceId is the switchboard number twice, joined by |.
		assertEquals("61001000|61001000", call.get("announceId"));
		ActivityController<CallInterfaceActivity> screen = Calls.callScreen(main);
		assertEquals("张伟", ((TextView) screen.get().findViewById(R.id.call_name)).getText().toString());
		// Closing the call screen clears the keypad field.
		screen.pause().stop().destroy();
		assertEquals("", DialFragment.et_search.getText().toString());

		// For a 12-digit fixed number, the call's name and number are both the number.
		Calls.dial(main, "057188888888");
		main.findViewById(R.id.iv_call).performClick();
		Calls.awaitCallId("057188888888");
		CallBean bean = Calls.startedCall(main);
		assertEquals("057188888888", bean.getName());
		assertEquals("057188888888", bean.getNumber());

		// Short number 802 resolves to the colleague with mobile 13816800002.
		Calls.dial(main, "802");
		main.findViewById(R.id.iv_call).performClick();
		Calls.awaitCallId("13816800002");
		bean = Calls.startedCall(main);
		assertEquals("李明", bean.getName());
		assertEquals("6021110000008002", bean.getLnumber());

		// 809 belongs to no colleague and 1234 has no valid length. Both show the dialog, so only
		// three calls reach the server.
		Calls.dial(main, "809");
		main.findViewById(R.id.iv_call).performClick();
		assertEquals("请输入正确的电话号码", Calls.dialogText());
		// The dialog is dismissed before the next number is dialled.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_uitls_ok).performClick();
		Calls.dial(main, "1234");
		main.findViewById(R.id.iv_call).performClick();
		assertEquals("请输入正确的电话号码", Calls.dialogText());
		assertNull(Calls.startedCall(main));
		assertEquals(3, Calls.doubleCalls().size());
	}

	/**
	 * Keypad digits search the directory by T9 keys and typed letters by pinyin, initials or full, the matched
	 * characters coloured; on the local page the keypad searches the phone's contacts, and a contact's numbers
	 * are offered: the chosen one is called without +86.
	 */
	@Test
	public void searchFindsColleaguesAndContacts() throws Exception {
		// Numbers carry +86, spaces and dashes, and the first contact has two numbers.
		PhoneContacts.register(new String[] { "李四", "+86 139 1680 0007", "021-6100 1000" },
				new String[] { "张三", "138 1680 0008" }, new String[] { "Bob", "13916800009" });
		// The phone book loads in the background. This waits until the third contact's numbers are
		// in.
		new PrefetchContacts().getPhoneContacts();
		AppHost.idleUntil(() -> MyApplication.getInstance().getPhoneBook() != null
				&& MyApplication.getInstance().getPhoneBook().get(2).getNumbers() != null);
		main = AppHost.login("13816800001", "123456");
		ListView found = DialFragment.companyFragment.lv_search;
		// The watcher count is recorded here, to compare after the second resume.
		int watchers = shadowOf(DialFragment.et_search).getWatchers().size();
		main.onPause();
		main.onResume();// a second resume searches once a keystroke still
		assertEquals(watchers, shadowOf(DialFragment.et_search).getWatchers().size());

		// On T9 keys 5 holds L and 6 holds M, so "56" matches one colleague by initials.
		Calls.dial(main, "56");
		assertEquals(View.VISIBLE, DialFragment.companyFragment.ll_search.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		View li = Calls.row(found, "李明");
		// A row click opens the colleague's details with the name as uName. Its right icon calls
		// instead.
		found.performItemClick(li, 0, 0);
		assertEquals("李明", shadowOf(main).getNextStartedActivity().getStringExtra("uName"));
		li.findViewById(R.id.iv_right).performClick();
		Calls.awaitCallId("13816800002");
		assertEquals("李明", Calls.startedCall(main).getName());

		DialFragment.et_search.requestFocus();
		DialFragment.et_search.setText("zw");
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("张伟", ((CompanyInfo) found.getAdapter().getItem(0)).getEnterprise_staff_name());
		DialFragment.et_search.setText("jing");
		assertEquals("静", matched(Calls.row(found, "陈静")));
		DialFragment.et_search.setText("");
		// "9264" spells "wang" on T9 keys. Only the character that matches is coloured.
		Calls.dial(main, "9264");
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("王", matched(Calls.row(found, "王建国")));

		main.findViewById(R.id.rbt_local).performClick();
		Calls.layout();
		// 5 and 7 hold L and S, the initials of one phone contact.
		Calls.dial(main, "57");
		ListView local = DialFragment.localFragment.lv_local_search;
		assertEquals(1, local.getAdapter().getCount());
		local.performItemClick(Calls.row(local, "李四"), 0, 0);
		ListView numbers = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_nums);
		assertEquals(2, numbers.getAdapter().getCount());
		// Spaces are removed from the offered number, and the call drops the +86.
		numbers.performItemClick(Calls.row(numbers, "+8613916800007"), 0, 0);
		Calls.awaitCallId("13916800007");
		CallBean bean = Calls.startedCall(main);
		assertEquals("李四", bean.getName());
		assertEquals("13916800007", bean.getNumber());
	}

	// the part of the row's name coloured as matching the search
	private static String matched(View row) {
		Spanned name = (Spanned) ((TextView) row.findViewById(R.id.tv_name)).getText();
		ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		return name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString();
	}

	/**
	 * A company on single calls (call_type "2"): the server binds the callee to the user's mobile and the phone
	 * dials the company's switchboard; no call-back screen opens.
	 */
	@Test
	public void singleCallDialsTheSwitchboard() throws Exception {
		// The first enterprise is switched to single calls.
		CloudServer.data.getJSONArray("enterprises").getJSONObject(0).put("csas_enterprise_service_call_type", "2");
		main = AppHost.login("13816800001", "123456");
		Calls.dial(main, "13916800003");
		main.findViewById(R.id.iv_call).performClick();
		// The dial intent is recorded on the application, not the activity.
		AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:61001000", dial.getDataString());
		Map<String, String> bound = CloudServer.received("/cloudClient/enterpriseCall/csasCallService.do").get(0);
		assertEquals("13816800001", bound.get("calling"));
		assertEquals("13916800003", bound.get("called"));
		assertNull(Calls.startedCall(main));
		assertTrue(Calls.doubleCalls().isEmpty());
	}
}
