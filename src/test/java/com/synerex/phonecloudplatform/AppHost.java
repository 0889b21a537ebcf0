package com.synerex.phonecloudplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cloudserver.CloudServer;

import com.synerex.phonecloudplatform.activity.LoginActivity;
import com.synerex.phonecloudplatform.activity.MainActivity;
import com.synerex.phonecloudplatform.fragment.DialFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tests' part of the Android host: it creates the services the app starts and runs the main looper. */
public final class AppHost {
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	private AppHost() {
	}

	/** Starts the backend stand-in with fresh data; Robolectric's MediaPlayer gets to play the app's raw sounds. */
	public static void start() {
		CloudServer.start(RuntimeEnvironment.getApplication().getString(R.string.service_path));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Creates the Activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		activities.add(activity);
		return activity.get();
	}

	/** Logs in through the login screen as a user does; returns the main screen once its directory is loaded. */
	public static MainActivity login(String mobile, String password) throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activities.add(controller);
		LoginActivity login = controller.get();
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = startNext(login);
		createStartedServices();
		ExpandableListView directory = DialFragment.companyFragment.exList;
		idleUntil(() -> directory.getExpandableListAdapter() != null && directory.getExpandableListAdapter().getGroupCount() > 0);
		return main;
	}

	/** Creates every service the app has started since the last call, as Android would. */
	@SuppressWarnings("unchecked")
	public static void createStartedServices() throws ClassNotFoundException {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
		}
	}

	/**
	 * Destroys the services and the Activities created above, newest first: the next test starts without them
	 * and without the static fragments they hold (call it in @After).
	 */
	public static void destroyServices() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).pause().stop().destroy();
		}
		activities.clear();
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
		services.clear();
	}

	/** Runs the main looper until the condition holds: the app's worker threads post back to it. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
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
