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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tests' part of the Android host: it creates the services the app starts and runs the main looper. */
public final class AppHost {
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	private AppHost() {
	}

	/**
	 * Starts the backend stand-in with fresh data; Robolectric's MediaPlayer gets to play the app's raw sounds.
	 * The dial tab starts as in a new process: its static fragments of an earlier test's main screen are gone.
	 */
	public static void start() {
		CloudServer.start(RuntimeEnvironment.getApplication().getString(R.string.service_path));
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		DialFragment.companyFragment = null;
		DialFragment.localFragment = null;
		DialFragment.recentlyFragment = null;
		DialFragment.curpage = 0;
	}

	/** Creates the Activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through the login screen as a user does; returns the main screen once its directory is loaded. */
	public static MainActivity login(String mobile, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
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

	/** Destroys the services created above: the next test starts without them (call it in @After). */
	public static void destroyServices() {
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
