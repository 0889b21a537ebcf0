/*
 * Opens directory cards from the company tab and checks their fields, masking and call button,
 * using the in-process server's staff data. The open helper clicks a row found by its shown name
 * and returns the screen that click started. The second test changes the server data before
 * logging in, because the login loads the directory.
 */
package com.synerex.phonecloudplatform;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.bean.CallBean;
import com.synerex.phonecloudplatform.fragment.DialFragment;
import com.synerex.phonecloudplatform.pullrefresh.MyExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalDetailsActivityTest {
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
	 * A directory row opens the colleague's card: name, company, department, position, short number and
	 * switchboard, the mobile masked when the colleague's hidden flag is set; its call icon calls the colleague.
	 * One's own card has no call icon.
	 */
	@Test
	public void cardShowsTheColleagueAndCalls() throws Exception {
		// The logged-in user is the one whose own card is opened at the end, so that card shows an
		// unmasked number.
		main = AppHost.login("13816800001", "123456");
		PersonalDetailsActivity card = open("张伟");
		assertEquals("张伟", text(card, R.id.tv_personal_name));
		assertEquals("上海信睿通信科技有限公司", text(card, R.id.tv_company_name));
		assertEquals("技术部", text(card, R.id.tv_department));
		assertEquals("软件工程师", text(card, R.id.tv_position));
		assertEquals("803", text(card, R.id.tv_ex_subext));
		assertEquals("61001000", text(card, R.id.tv_the_switchboard));
		// An eleven-digit hidden mobile keeps its first three and last four digits: 13916800003
		// becomes 139****0003.
		assertEquals("139****0003", text(card, R.id.tv_relation_mobile));

		card.findViewById(R.id.detais_call_icon).performClick();
		// The call goes through the server, so the test waits for the call with the callee's
		// number before reading the double-call request.
		Calls.awaitCallId("13916800003");
		assertEquals("13816800001", Calls.doubleCalls().get(0).get("callingParty"));
		CallBean bean = Calls.startedCall(card);
		assertEquals("张伟", bean.getName());
		assertEquals("803", bean.getSnumber());
		assertEquals("6021110000008003", bean.getLnumber());

		// One's own card shows the mobile in full and hides the call icon (GONE), so the own
		// number cannot be called from here.
		PersonalDetailsActivity own = open("王建国");
		assertEquals("13816800001", text(own, R.id.tv_relation_mobile));
		assertEquals(View.GONE, own.findViewById(R.id.detais_call_icon).getVisibility());
	}

	/** A hidden number shorter than a mobile's eleven digits is masked as well. */
	@Test
	public void shortHiddenNumberIsMasked() throws Exception {
		// Staff entry 2 gets an eight-digit number before login. 61001003 keeps its first three
		// digits and its last one around four stars, giving 610****3.
		CloudServer.data.getJSONArray("enterprises").getJSONObject(0).getJSONArray("staff").getJSONObject(2).put("enterprise_staff_mobile", "61001003"); // 张伟's desk phone
		main = AppHost.login("13816800001", "123456");
		assertEquals("610****3", text(open("张伟"), R.id.tv_relation_mobile));
	}

	/**
	 * The row view found by its text is converted to its flat list position, and the click passes
	 * that view, position and item id just as a real tap would.
	 */
	private PersonalDetailsActivity open(String name) throws Exception {
		MyExpandableListView list = DialFragment.companyFragment.exList;
		View row = Calls.row(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return AppHost.startNext(main);
	}

	/**
	 * Reads the visible text of a TextView on the card by its id.
	 */
	private static String text(PersonalDetailsActivity card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}
}
