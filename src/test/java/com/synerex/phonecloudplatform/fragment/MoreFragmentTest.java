/*
 * Tests under Robolectric the screens opened from More tab rows (change password, own profile,
 * feedback, share, help, about) and the Help tab, all driven by view clicks against the in-process
 * CloudServer. setUp logs in before every test, so each starts on a logged-in main screen. Helpers
 * open a More row and create the activity it starts, read the latest dialog's message and tap its
 * OK button. The password and feedback tests check both what reaches the server and what lands in
 * shared preferences.
 */
package com.synerex.phonecloudplatform.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.data.transfer.UtilsDialog;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** The More tab's rows and the Help tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
	/**
	 * Server paths whose recorded requests the tests inspect.
	 */
	private static final String MODIFY_PWD = "/cloudClient/staff/modifyPwd.do";
	private static final String FEEDBACK = "/cloudClient/feedBack/saveFeedBack.do";
	/**
	 * The hotline as a dial URI; the help tab, the help screen and the about screen must all dial
	 * it.
	 */
	private static final String HOTLINE = "tel:4001234567";

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		main = AppHost.login("13816800001", "123456");
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	// opens the More tab, taps one of its rows and creates the screen it starts
	private <T extends Activity> T openFromMore(int row) throws Exception {
		main.findViewById(R.id.iv_more).performClick();
		// The tab's views are created after the tap, so the row is polled for before it is
		// clicked.
		AppHost.idleUntil(() -> main.findViewById(row) != null);
		main.findViewById(row).performClick();
		// startNext creates the activity the click queued; its type is whatever the caller assigns
		// it to.
		return AppHost.startNext(main);
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is an open UtilsDialog, so polls can wait for a message
		// and a dismissed dialog reads as none.
		return dialog instanceof UtilsDialog && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString() : null;
	}

	private static void tapOk() {
		// Taps OK on the latest dialog; it assumes one has been shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_uitls_ok).performClick();
	}

	// fills the change-password screen and taps 确定
	private static void enter(Activity screen, String old, String pw, String confirm) {
		((EditText) screen.findViewById(R.id.former_password)).setText(old);
		((EditText) screen.findViewById(R.id.new_password)).setText(pw);
		((EditText) screen.findViewById(R.id.confirm_new_password)).setText(confirm);
		// Checks made on the device show their dialog before this click returns; a server outcome
		// shows later, which is why callers either read at once or poll.
		screen.findViewById(R.id.lllok).performClick();
	}

	/**
	 * Returns the message and dismisses the dialog so the next attempt starts with none open.
	 */
	private static String tryChange(Activity screen, String old, String pw, String confirm) {
		enter(screen, old, pw, confirm);
		String text = dialogText();
		tapOk();
		return text;
	}

	@Test
	public void changePasswordStoresTheNewOneAndOnlyItLogsIn() throws Exception {
		Activity screen = openFromMore(R.id.rl_password);
		enter(screen, "123456", "abcdef12", "abcdef12");
		// Success is shown only after the server replies, so the test waits for the dialog.
		AppHost.idleUntil(() -> dialogText() != null);

		assertEquals("提示:密码修改成功", dialogText());
		Map<String, String> sent = CloudServer.received(MODIFY_PWD).get(0);
		// The server receives transformed values, not the typed passwords; the new value sent is
		// also what ends up stored in pass.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", sent.get("oldPwd"));
		assertEquals("eae38be0aef4e304b165efc7a04594ed", sent.get("newPwd"));
		assertEquals("13816800001", sent.get("mobile"));
		assertEquals("eae38be0aef4e304b165efc7a04594ed", main.getSharedPreferences("mference", 0).getString("pass", ""));
		tapOk();
		// OK on the success dialog closes the screen.
		assertTrue(screen.isFinishing());

		// the remembered account now holds the new password (8 characters); the old one no longer logs in
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText password = (EditText) login.findViewById(R.id.password);
		// Eight asterisks hide the remembered password; typing them back logs in with the stored
		// value, while the typed old password is sent and refused.
		assertEquals("********", password.getText().toString());
		password.setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		password.setText("********");
		login.findViewById(R.id.bt_login).performClick();
		AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePasswordRefusesBadInputAndReportsTheServersNo() throws Exception {
		Activity screen = openFromMore(R.id.rl_password);
		// These six attempts are refused on the device: wrong old password, empty old, empty new,
		// mismatched confirmation, and lengths of 5 and 17 against the 6 to 16 rule.
		assertEquals("提示:旧密码错误", tryChange(screen, "1234567", "abcdef12", "abcdef12"));
		assertEquals("提示:密码不能为空", tryChange(screen, "", "abcdef12", "abcdef12"));
		assertEquals("提示:密码不能为空", tryChange(screen, "123456", "", ""));
		assertEquals("提示:新密码两次输入不一致", tryChange(screen, "123456", "abcdef12", "abcdef13"));
		assertEquals("提示:请输入6到16位的密码", tryChange(screen, "123456", "abc12", "abc12"));
		assertEquals("提示:请输入6到16位的密码", tryChange(screen, "123456", "abcdefghij1234567", "abcdefghij1234567"));
		// leaving the old-password field with a wrong password
		EditText old = (EditText) screen.findViewById(R.id.former_password);
		// Moving focus off the old-password field checks it at once and shows a shorter message
		// than a submit does.
		old.setText("1234567");
		old.requestFocus();
		screen.findViewById(R.id.new_password).requestFocus();
		assertEquals("原密码错误", dialogText());
		tapOk();
		// None of the refused attempts reached the server.
		assertEquals(0, CloudServer.received(MODIFY_PWD).size());

		// the password was changed elsewhere: the server refuses the old one
		CloudServer.data.getJSONArray("users").getJSONObject(0).put("password", "eae38be0aef4e304b165efc7a04594ed");
		enter(screen, "123456", "abcdef34", "abcdef34");
		AppHost.idleUntil(() -> dialogText() != null);
		assertEquals("提示:密码修改失败", dialogText());
		// After the failure the stored pass still holds its earlier value.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", main.getSharedPreferences("mference", 0).getString("pass", ""));
	}

	@Test
	public void ownProfileShowsTheLoggedInUser() throws Exception {
		Activity screen = openFromMore(R.id.rl_personal_information);
		assertEquals("王建国", ((TextView) screen.findViewById(R.id.tv_personal_name)).getText().toString());
		assertEquals("13816800001", ((TextView) screen.findViewById(R.id.tv_relation_mobile)).getText().toString());
		assertEquals("上海信睿通信科技有限公司", ((TextView) screen.findViewById(R.id.tv_company_name)).getText().toString());
		assertEquals("总经办", ((TextView) screen.findViewById(R.id.tv_department)).getText().toString());
		assertEquals("总经理", ((TextView) screen.findViewById(R.id.tv_position)).getText().toString());
		assertEquals("801", ((TextView) screen.findViewById(R.id.tv_ex_subext)).getText().toString());
		assertEquals("6021110000008001", ((TextView) screen.findViewById(R.id.tv_extension_number)).getText().toString());
		// the avatar the directory load saved for the user, drawn round
		String iconName = screen.getSharedPreferences("mference", 0).getString("iconName", "");
		// The avatar file named in preferences must already exist in iconimg; the test relies on
		// the login's directory load having saved it.
		assertTrue(new File(screen.getDir("iconimg", 0), iconName).exists());
		ImageView head = (ImageView) screen.findViewById(R.id.icon_head);
		// CircleDrawable is what Universal Image Loader's CircleBitmapDisplayer produces, so the
		// avatar is drawn round through the loader.
		AppHost.idleUntil(() -> head.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
	}

	@Test
	public void feedbackIsSentStoredAndListed() throws Exception {
		Activity screen = openFromMore(R.id.rl_feedback);
		Runnable submit = () -> screen.findViewById(R.id.feedback_bt_submit).performClick();
		submit.run();
		// Empty content is refused on the device, and nothing is sent.
		assertEquals("反馈内容不能为空", dialogText());
		tapOk();
		assertEquals(0, CloudServer.received(FEEDBACK).size());

		((EditText) screen.findViewById(R.id.et_feedback_contents)).setText("会议能否支持录音？");
		((EditText) screen.findViewById(R.id.feedback_et_contact)).setText("QQ 10001");
		View advisory = screen.findViewById(R.id.bt_advisory);
		advisory.performClick();
		advisory.performClick(); // a second tap takes the choice back
		// Two taps leave the advisory choice unchecked, which shows as its check_false background.
		assertEquals(R.drawable.check_false, shadowOf(advisory.getBackground()).getCreatedFromResId());
		screen.findViewById(R.id.bt_proposal).performClick();
		submit.run();
		AppHost.idleUntil(() -> dialogText() != null);

		assertEquals("内容提交成功", dialogText());
		Map<String, String> sent = CloudServer.received(FEEDBACK).get(0);
		assertEquals("1", sent.get("client_type"));
		assertEquals("QQ 10001", sent.get("contact"));
		assertEquals("2", sent.get("type")); // 建议
		JSONArray stored = CloudServer.data.getJSONArray("feedback");
		assertEquals("13816800001", stored.getJSONObject(0).getString("mobile"));
		assertEquals("会议能否支持录音？", stored.getJSONObject(0).getString("content"));
		SharedPreferences prefs = screen.getSharedPreferences("mference", 0);
		// ke counts the stored feedback entries, and contentsN holds entry N, numbered from 1.
		assertEquals(1, prefs.getInt("ke", 0));
		assertEquals("会议能否支持录音？", prefs.getString("contents1", ""));
		ListView history = (ListView) screen.findViewById(R.id.lv_feeaback);
		assertEquals(1, history.getAdapter().getCount());
		// The history list shows each stored entry's content.
		assertEquals("会议能否支持录音？", history.getAdapter().getItem(0));

		// back while the next one is sent: it is kept, and no dialog opens for the closed screen
		tapOk();
		((EditText) screen.findViewById(R.id.et_feedback_contents)).setText("希望支持视频会议");
		submit.run();
		// Back is tapped right after submitting, before any reply; ke reaching 2 shows the entry
		// is still stored after the screen closes.
		screen.findViewById(R.id.feeaback_back_arrow).performClick();
		AppHost.idleUntil(() -> prefs.getInt("ke", 0) == 2);
		// No UtilsDialog is open for the closed screen.
		assertNull(dialogText());
	}

	@Test
	public void shareHandsTextAndLinkToTheChooser() throws Exception {
		Activity screen = openFromMore(R.id.rl_share);
		assertEquals("版本号:1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
		screen.findViewById(R.id.tv_share).performClick();

		// Share starts a chooser that wraps an ACTION_SEND intent with a subject and a text.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(screen.getString(R.string.share), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("我正在使用易总机客户端，能免费打电话，亲爱的小伙伴快来试试吧！"));
		// The text must begin with the invitation sentence and end with the share link.
		assertTrue(text, text.endsWith("http://switchboard-share.example/"));
	}

	// the nine questions with their answers, the first one open
	private static void assertHelp(ExpandableListAdapter help, boolean firstExpanded) {
		assertEquals(9, help.getGroupCount());
		assertEquals("使用易总机会不会收费?", help.getGroup(0));
		assertEquals("试用用户如何转为正式用户?", help.getGroup(8));
		for (int i = 0; i < 9; i++) {
			assertEquals(1, help.getChildrenCount(i));
		}
		// Group 6's answer is the one that starts with the hotline number.
		assertTrue(((String) help.getChild(6, 0)).startsWith("请拨打客服热线4001234567"));
		// The expanded state is passed in because the adapter cannot tell which group its list
		// view has open.
		assertTrue(firstExpanded);
	}

	@Test
	public void helpListsTheQuestionsAndDialsTheHotline() throws Exception {
		main.findViewById(R.id.iv_help).performClick();
		AppHost.idleUntil(() -> main.findViewById(R.id.lv_help_name) != null);
		ExpandableListView tab = (ExpandableListView) main.findViewById(R.id.lv_help_name);
		assertHelp(tab.getExpandableListAdapter(), tab.isGroupExpanded(0));
		main.findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		// The help tab opens the dialer with the number rather than calling it.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(HOTLINE, dial.getDataString());

		Activity screen = openFromMore(R.id.rl_help_feedback);
		// left, the help page no longer puts the main screen over the lock screen
		assertEquals(0, main.getWindow().getAttributes().flags & (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON));
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lv_help_name);
		assertHelp(list.getExpandableListAdapter(), list.isGroupExpanded(0));
		screen.findViewById(R.id.tv_phone).performClick();
		assertEquals(HOTLINE, shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndDialsTheHotline() throws Exception {
		Activity screen = openFromMore(R.id.rl_about);
		// About shows the version as v1.0, unlike the labelled form on the share screen.
		assertEquals("v1.0", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
		screen.findViewById(R.id.tv_about).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(HOTLINE, dial.getDataString());
	}
}
