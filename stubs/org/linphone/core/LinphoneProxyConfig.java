package org.linphone.core;

/** Stand-in for linphone's LinphoneProxyConfig: the registered account and its state. */
public interface LinphoneProxyConfig {
	LinphoneCore.RegistrationState getState();
}
