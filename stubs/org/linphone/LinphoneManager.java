package org.linphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Stand-in for linphone's LinphoneManager and its SIP engine. It opens no socket: it keeps the one
 * account and the one call, and reports their states to the project's glue (LinphoneCenter) on the main
 * thread, in the order the engine did. The SIP server and the phone at the far end are played by the
 * public methods under "far end", which a test or a try calls.
 */
public class LinphoneManager {
	private static LinphoneManager instance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Core mLc = new Core();
	private Proxy mProxy;
	private Call mCall;
	private final StringBuilder mDtmf = new StringBuilder();

	private LinphoneManager() {
	}

	/**
	 * Ignores the context and starts no core or timer, where linphone's createAndStart starts its
	 * core.
	 */
	static synchronized void createAndStart(Context c) {
		instance = new LinphoneManager();
	}

	static synchronized void destroy() {
		instance = null;
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("Linphone Manager should be created before accessed");
		}
		return instance;
	}

	public static LinphoneCore getLc() {
		return getInstance().mLc;
	}

	public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		LinphoneManager m = instance;
		return m == null ? null : m.mLc;
	}

	public static boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * displayName is ignored, where linphone sets it on the called address.
	 */
	public void newOutgoingCall(String to, String displayName) {
		mCall = new Call(to);
		change(mCall, State.OutgoingInit);
		change(mCall, State.OutgoingProgress);
		change(mCall, State.OutgoingRinging);
	}

	/** The account LinphonePreferences.saveNewAccount hands over: the server registers it. */
	void register(String username, String domain) throws LinphoneCoreException {
		if (username == null || username.length() == 0 || domain == null || domain.length() == 0) {
			throw new LinphoneCoreException("Invalid identity sip:" + username + "@" + domain);
		}
		mProxy = new Proxy();
		registration(RegistrationState.RegistrationProgress);
		registration(RegistrationState.RegistrationOk);
	}

	void unregister() {
		if (mProxy != null) {
			registration(RegistrationState.RegistrationNone);
			mProxy = null;
		}
	}

	// ---- far end: the SIP server and the other phone ----

	/** A call from the SIP user {@code from} reaches this line. */
	public void callFromRemote(String from) {
		mCall = new Call(from);
		change(mCall, State.IncomingReceived);
	}

	/** The called party picks up the outgoing call. */
	public void answerByRemote() {
		change(mCall, State.Connected);
		change(mCall, State.StreamsRunning);
	}

	/** The other party hangs up. */
	public void hangUpByRemote() {
		end(mCall);
	}

	/** The other party puts the call on hold, and takes it back. */
	public void pauseByRemote() {
		change(mCall, State.PausedByRemote);
	}

	public void resumeByRemote() {
		change(mCall, State.StreamsRunning);
	}

	/** A cellular call takes the phone: the engine pauses the SIP call, as linphone does. */
	public void gsmCallStarted() {
		change(mCall, State.Paused);
	}

	/** The DTMF digits the far end has heard on this line. */
	public String receivedDtmf() {
		return mDtmf.toString();
	}

	private void registration(final RegistrationState state) {
		final Proxy proxy = mProxy;
		mHandler.post(new Runnable() {
			public void run() {
				proxy.state = state;
				LinphoneCenter.instance().onRegistrationStateChanged(state, state.toString());
			}
		});
	}

	private void change(final Call call, final State state) {
		if (call == null) {
			return;
		}
		call.state = state;
		mHandler.post(new Runnable() {
			public void run() {
				LinphoneCenter.instance().onCallStateChanged(call, state, state.toString());
			}
		});
	}

	private void end(Call call) {
		if (call == null || call.state == State.CallEnd || call.state == State.CallReleased) {
			return;
		}
		change(call, State.CallEnd);
		change(call, State.CallReleased);
		if (mCall == call) {
			mCall = null;
		}
	}

	private static class Proxy implements LinphoneProxyConfig {
		RegistrationState state = RegistrationState.RegistrationNone;

		public RegistrationState getState() {
			return state;
		}
	}

	private static class Call implements LinphoneCall, LinphoneAddress {
		final String remote;
		State state = State.Idle;

		Call(String remote) {
			this.remote = remote;
		}

		public LinphoneAddress getRemoteAddress() {
			return this;
		}

		public String getUserName() {
			return remote;
		}
	}

	private class Core implements LinphoneCore {
		public void terminateCall(LinphoneCall call) {
			end((Call) call);
		}

		public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
			if (call == null || call != mCall || mCall.state != State.IncomingReceived) {
				throw new LinphoneCoreException("No incoming call to accept");
			}
			change(mCall, State.Connected);
			change(mCall, State.StreamsRunning);
		}

		public boolean resumeCall(LinphoneCall call) {
			if (call == null || call != mCall || mCall.state != State.Paused) {
				return false;
			}
			change(mCall, State.StreamsRunning);
			return true;
		}

		public void sendDtmf(char number) {
			if (mCall != null) {
				mDtmf.append(number);
			}
		}

		/**
		 * Plays no tone, where linphone plays the digit locally for duration ms.
		 */
		public void playDtmf(char number, int duration) {
		}

		/**
		 * Ignored, as is SIP INFO below. Digits are only recorded, whatever transport linphone
		 * would use.
		 */
		public void setUseRfc2833ForDtmfs(boolean use) {
		}

		public void setUseSipInfoForDtmfs(boolean use) {
		}

		public LinphoneProxyConfig getDefaultProxyConfig() {
			return mProxy;
		}

		public LinphoneCall getCurrentCall() {
			return mCall;
		}
	}
}
