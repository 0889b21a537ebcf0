/*
 * Application subclass that starts the app's services and acts as a process-wide store that
 * screens share. onCreate saves the application context in a static field, installs ReLoadApp as
 * the crash handler, initialises the Linphone and JPush libraries and starts a contact prefetch.
 * The rest is mutable state that activities read and write through getters and setters: company
 * groups and members, checked meeting members, two string maps, the phone book, and the opened
 * activities that exit and exitlogin walk. ShowMeetingDialog raises a system-level dialog that
 * closes once the phone starts ringing.
 */
package com.synerex.phonecloudplatform;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.synerex.phonecloudplatform.bean.CompanyInfo;
import com.synerex.phonecloudplatform.bean.MeetingMember;
import com.synerex.phonecloudplatform.custom.controls.PhoneBook;
import com.synerex.phonecloudplatform.utils.PrefetchContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneDeveloper;

public class MyApplication extends Application {
	/**
	 * Static copy of the application context. It is null until onCreate runs. ShowMeetingDialog
	 * builds its dialog from it, and getContext hands it to code that has no context of its own.
	 */
	private static Context context;
	private List<String> groupData;
	private List<List<CompanyInfo>> childData;
	/**
	 * The member lists, group names, checked members and both maps start as empty collections, so
	 * their getters return non-null values before any setter runs. groupData, childData and
	 * phoneBook stay null until they are set.
	 */
	private List<List<MeetingMember>> memberlists = new ArrayList<List<MeetingMember>>();
	private List<String> memberGroupData = new ArrayList<String>();
	private List<MeetingMember> companychecked = new ArrayList<MeetingMember>();
	private List<MeetingMember> othernumbers = new ArrayList<MeetingMember>();
	private Map<String, MeetingMember> localcheckedlist = new HashMap<String, MeetingMember>();
	public String userName;
	private static MyApplication mInstance;
	/**
	 * One MediaPlayer shared by the whole process. getMediaPlayer recreates it only if this field
	 * has been set to null.
	 */
	private static MediaPlayer mediaPlayer = new MediaPlayer();
	public AnimationDrawable new_loading_drawable;
	private Dialog progressDialog;
	/**
	 * Activities registered through addActivity, in order. exit and exitlogin call finish on each
	 * entry.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private View pop_view;
	private ImageView iv_anim;
	private TextView tv_content;
	/**
	 * General string store. put writes it, get reads it, clearmap empties it and isnotempty
	 * reports whether any pair is held.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Separate string map for local contacts, reached through putLocallist, getLocallist and the
	 * two query methods.
	 */
	private Map<String, String> localcontact = new HashMap<String, String>();
	private List<PhoneBook> phoneBook;
	public static MediaPlayer getMediaPlayer() {

		if (null == mediaPlayer) {
			mediaPlayer = new MediaPlayer();
		}
		return mediaPlayer;
	}

	public MyApplication() {
		// The framework constructs the Application once per process, so the instance is captured
		// here rather than in onCreate; getInstance then returns it.
		mInstance = MyApplication.this;
	}

	public static MyApplication getInstance() {
		if (mInstance == null) {
			mInstance = new MyApplication();
		}
		return mInstance;
	}

	@Override
	public void onCreate() {
		// Must run before ShowMeetingDialog or getContext are used, since both rely on the static
		// field.
		MyApplication.context = getApplicationContext();
		// ReLoadApp reads the current default handler in its constructor, before this call
		// replaces it, so it can still delegate to that previous handler.
		Thread.setDefaultUncaughtExceptionHandler(new ReLoadApp(this));

		LinphoneDeveloper.instance().Initial(this);
		JPushInterface.setDebugMode(false); 
		JPushInterface.init(this);
		PrefetchContacts prefetchContacts = new PrefetchContacts();
		prefetchContacts.getPhoneContacts();
	}

	public List<List<CompanyInfo>> getChildData() {
		return childData;
	}

	public void setChildData(List<List<CompanyInfo>> childData) {
		this.childData = childData;
	}

	public static Context getContext() {
		return context;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		try {
			// The loop sits inside try, so an exception from one activity ends the loop but still
			// reaches the finally block.
			for (Activity activity : activityList) {
				if (null != activity) {
					activity.finish();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The process ends in every case, whether or not finishing the activities succeeded.
			System.exit(0);
		}

	}

	/**
	 * Same loop as exit, but the process and this object's state stay alive.
	 */
	public void exitlogin() {
		try {
			for (Activity activity : activityList) {
				if (null != activity) {
					activity.finish();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<String> getGroupData() {
		return groupData;
	}

	public void setGroupData(List<String> groupData) {
		this.groupData = groupData;
		// memberGroupData holds a copy of the given list, so removeMemberGroupData changes only
		// the copy while getGroupData still returns the caller's list. Passing null throws at
		// addAll.
		this.memberGroupData.clear();
		this.memberGroupData.addAll(groupData);

	}

	public List<String> getMemberGroupData() {
		return memberGroupData;
	}

	public void removeMemberGroupData(int index) {
		// The size check only skips an empty list; the index must still be below the size.
		if (memberGroupData.size() > 0) {
			memberGroupData.remove(index);
		}
	}

	public List<MeetingMember> getCompanychecked() {
		return companychecked;
	}

	public void setCompanychecked(List<MeetingMember> companychecked) {
		this.companychecked = companychecked;
	}

	public List<MeetingMember> getOthernumbers() {
		return othernumbers;
	}

	public void setOthernumbers(List<MeetingMember> othernumbers) {
		this.othernumbers = othernumbers;
	}

	public Map<String, MeetingMember> getLocalcheckedlist() {
		return localcheckedlist;
	}

	public void setLocalcheckedlist(
			Map<String, MeetingMember> localcheckedlist) {
		this.localcheckedlist = localcheckedlist;
	}

	public List<List<MeetingMember>> getMemberlists() {
		return memberlists;
	}

	public void setMemberlists(List<List<MeetingMember>> memberlists) {
		this.memberlists = memberlists;
	}

	public void put(String key, String value) {

		map.put(key, value);
	}

	public String get(String key) {
		return map.get(key);
	}

	public void clearmap() {
		map.clear();
	}

	public boolean isnotempty() {
		return !map.isEmpty();
	}

	public void putLocallist(String key, String value) {
		localcontact.put(key, value);

	}

	public String getLocallist(String key) {
		return localcontact.get(key);
	}

	public boolean islocallistempty() {
		return localcontact.isEmpty();
	}

	public boolean islocallistcontainkey(String key) {
		return localcontact.containsKey(key);
	}

	/**
	 * Closes the meeting dialog when an incoming call starts ringing; the idle state does nothing.
	 */
	private PhoneStateListener myCallListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				DialogDismiss();
				break;
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			}
		}
	};

	@SuppressWarnings("static-access")
	public void ShowMeetingDialog() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Subscribes to call-state changes so the ringing case in myCallListener can dismiss the
		// dialog.
		tm.listen(myCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		pop_view = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.new_meeting_dialog, null);
		iv_anim = (ImageView) pop_view.findViewById(R.id.iv_anim);
		// Taken from the ImageView's drawable, so the layout must give iv_anim an animation list.
		// This method stores it in the public field but does not start it.
		new_loading_drawable = (AnimationDrawable) iv_anim.getDrawable();
		tv_content = (TextView) pop_view.findViewById(R.id.tv_content);
		tv_content.setText(Html
				.fromHtml("你将收到<font color=#0097E6>易总机</font>的会议来电"));

		// The dialog is built from the application context rather than an activity. It therefore
		// needs the system alert window type set below to appear, and that window type requires
		// overlay permission.
		progressDialog = new Dialog(context, R.style.Theme_dialog);
		// Neither a touch outside nor the back key closes the dialog; only DialogDismiss does.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setContentView(pop_view);
		progressDialog.getWindow().setType(
				(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
		progressDialog.show();
	}

	public void DialogDismiss() {
		// Does nothing when no dialog has been shown yet or when it is already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void setPhoneBook(List<PhoneBook> phoneBook) {
		this.phoneBook = phoneBook;
	}

	public List<PhoneBook> getPhoneBook() {
		return phoneBook;
	}
}
