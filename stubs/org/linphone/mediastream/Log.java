package org.linphone.mediastream;

/** Stand-in for linphone's mediastream Log: writes to android.util.Log under the tag "Linphone". */
public final class Log {
	private static final String TAG = "Linphone";

	private Log() {
	}

	public static void e(Object... msg) {
		android.util.Log.e(TAG, join(msg));
	}

	public static void i(Throwable t, Object... msg) {
		android.util.Log.i(TAG, join(msg), t);
	}

	private static String join(Object... msg) {
		StringBuilder sb = new StringBuilder();
		for (Object o : msg) {
			sb.append(o);
		}
		return sb.toString();
	}
}
