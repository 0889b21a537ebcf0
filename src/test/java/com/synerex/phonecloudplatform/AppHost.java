package com.synerex.phonecloudplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tests' part of the Android host: it creates the services the app starts and runs the main looper. */
public final class AppHost {
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	private AppHost() {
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
