/*
 * Gives each call state a single shared constant that prints its name, and exposes a call's other
 * party through getRemoteAddress.
 */
package org.linphone.core;

/** Stand-in for linphone's LinphoneCall: one SIP call of the LinphoneManager stand-in. */
public interface LinphoneCall {
	public static class State {
		public static final State Idle = new State("Idle");
		public static final State IncomingReceived = new State("IncomingReceived");
		public static final State OutgoingInit = new State("OutgoingInit");
		public static final State OutgoingProgress = new State("OutgoingProgress");
		public static final State OutgoingRinging = new State("OutgoingRinging");
		public static final State OutgoingEarlyMedia = new State("OutgoingEarlyMedia");
		public static final State Connected = new State("Connected");
		public static final State StreamsRunning = new State("StreamsRunning");
		public static final State Paused = new State("Paused");
		public static final State PausedByRemote = new State("PausedByRemote");
		public static final State Error = new State("Error");
		public static final State CallEnd = new State("CallEnd");
		public static final State CallReleased = new State("CallReleased");
		private final String mStringValue;

		private State(String value) {
			mStringValue = value;
		}

		public String toString() {
			return mStringValue;
		}
	}

	LinphoneAddress getRemoteAddress();
}
