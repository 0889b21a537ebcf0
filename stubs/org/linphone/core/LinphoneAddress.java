package org.linphone.core;

/** Stand-in for linphone's LinphoneAddress: the SIP user of the other party. */
public interface LinphoneAddress {
	String getUserName();
}
