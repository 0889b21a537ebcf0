package org.linphone.core;

/**
 * Stand-in for linphone's LinphoneCore (the SIP engine is not in this build): the calls the app makes on
 * the engine. LinphoneManager holds the one implementation.
 */
public interface LinphoneCore {
	public static class RegistrationState {
		public static final RegistrationState RegistrationNone = new RegistrationState("RegistrationNone");
		public static final RegistrationState RegistrationProgress = new RegistrationState("RegistrationProgress");
		public static final RegistrationState RegistrationOk = new RegistrationState("RegistrationOk");
		public static final RegistrationState RegistrationCleared = new RegistrationState("RegistrationCleared");
		public static final RegistrationState RegistrationFailed = new RegistrationState("RegistrationFailed");
		private final String mStringValue;

		private RegistrationState(String value) {
			mStringValue = value;
		}

		public String toString() {
			return mStringValue;
		}
	}

	void terminateCall(LinphoneCall call);

	void acceptCall(LinphoneCall call) throws LinphoneCoreException;

	boolean resumeCall(LinphoneCall call);

	void sendDtmf(char number);

	void playDtmf(char number, int duration);

	void setUseRfc2833ForDtmfs(boolean use);

	void setUseSipInfoForDtmfs(boolean use);

	LinphoneProxyConfig getDefaultProxyConfig();

	LinphoneCall getCurrentCall();
}
