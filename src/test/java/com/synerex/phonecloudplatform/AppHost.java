package com.synerex.phonecloudplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.activity.SelectCompanyActivity;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The tests' part of the Android host: it creates the services the app starts and runs the main looper. */
public final class AppHost {
	/**
	 * Keyed by class name, so there is one controller per service class. Insertion order is kept
	 * for destroying.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Activities created by startNext and login; they are destroyed newest first.
	 */
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	private AppHost() {
	}

	/**
	 * Starts the backend stand-in with fresh data and creates the services the app started when it was created
	 * (LinphoneService); Robolectric's MediaPlayer gets to play the app's raw sounds. The dial tab starts as in a
	 * new process: its static fragments of an earlier test's main screen are gone.
	 */
	public static void start() {
		CloudServer.start(RuntimeEnvironment.getApplication().getString(R.string.service_path));
		// Robolectric's MediaPlayer needs media info for each data source. Every sound reports 300
		// ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		createStartedServices();
		// These fields are static and would otherwise keep the views of the previous test's main
		// screen.
		DialFragment.companyFragment = null;
		DialFragment.localFragment = null;
		DialFragment.recentlyFragment = null;
		DialFragment.curpage = 0;
	}

	/** Creates the Activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
		// This consumes the intent, so each started Activity is created only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		activities.add(activity);
		return activity.get();
	}

	/** Logs in through the login screen as a user does; returns the main screen once its directory is loaded. */
	public static MainActivity login(String mobile, String password) throws Exception {
		return login(mobile, password, -1);
	}

	/** As login, for a user of several companies: chooses the one at {@code index} of the company list (-1: one company). */
	public static MainActivity login(String mobile, String password, int index) throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activities.add(controller);
		LoginActivity login = controller.get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		// Login runs off the main thread; wait until the login screen starts its next Activity.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		if (index >= 0) {
			SelectCompanyActivity select = startNext(login);
			ListView companies = select.findViewById(R.id.lv_companys);
			companies.getAdapter().getView(index, null, companies).performClick();
			select.findViewById(R.id.bt_login).performClick();
			// The company list was started for a result, and Robolectric does not deliver it. Hand
			// it back, then wait for the main screen to be started.
			returnResult(login, select);
			idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		}
		MainActivity main = startNext(login);
		// The main screen starts services when it is created; they exist only after this call.
		createStartedServices();
		ExpandableListView directory = DialFragment.companyFragment.exList;
		// The directory loads asynchronously; a main screen is returned only once it has at least
		// one group.
		idleUntil(() -> directory.getExpandableListAdapter() != null && directory.getExpandableListAdapter().getGroupCount() > 0);
		return main;
	}

	/** Hands the result the finished Activity {@code started} set back to {@code from}, which started it for a result. */
	public static void returnResult(Activity from, Activity started) {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
	}

	/** Creates every service the app has started since the last call, once each, and hands it each start, as Android would. */
	@SuppressWarnings("unchecked")
	public static void createStartedServices() {
		Intent intent;
		// Each call takes the next start intent from the queue, so every start is handed over
		// exactly once.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					// Only the first start of a class creates the service. Later starts go only to
					// startCommand on the same instance.
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			// The flags are always 0 and the start id is always 1.
			service.startCommand(0, 1);
		}
	}

	/**
	 * Destroys the services and the Activities created above, newest first: the next test starts without them
	 * and without the static fragments they hold (call it in @After).
	 */
	public static void destroyServices() {
		// Newest first, so an Activity is destroyed before the one that started it.
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).pause().stop().destroy();
		}
		activities.clear();
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
	}

	/** Runs the main looper until the condition holds: the app's worker threads post back to it. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 2000 rounds of 10 ms give the 20 s limit. The sleep lets the worker threads run and post
		// back.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached in 20 s");
	}
}
