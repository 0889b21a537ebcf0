package org.linphone;

import org.linphone.core.LinphoneCoreException;

/**
 * Stand-in for linphone's LinphonePreferences: holds the account being created and hands it to the
 * engine (LinphoneManager stand-in), which registers it; deleteAccount unregisters it. The stand-in's
 * SIP server takes any password, proxy, transport, STUN and ICE setting, so those are not kept.
 */
public class LinphonePreferences {
	private static LinphonePreferences instance;
	private String username;
	private String domain;
	private boolean push;

	public static synchronized LinphonePreferences instance() {
		if (instance == null) {
			instance = new LinphonePreferences();
		}
		return instance;
	}

	public void setNewAccountUsername(String username) {
		this.username = username;
	}

	public void setNewAccountDomain(String domain) {
		this.domain = domain;
	}

	public void setNewAccountPassword(String password) {
	}

	public void setNewAccountExpires(String expires) {
	}

	public void setNewAccountProxy(String proxy) {
	}

	public void setTransport(String transport) {
	}

	public void setNewAccountOutboundProxyEnabled(boolean enabled) {
	}

	public void setStunServer(String stun) {
	}

	public void setIceEnabled(boolean enabled) {
	}

	public void setPushNotificationEnabled(boolean enabled) {
		this.push = enabled;
	}

	public String getPushNotificationRegistrationID() {
		return null;
	}

	public boolean isPushNotificationEnabled() {
		return push;
	}

	public void setNewAccountContactParameters(String contactParameters) {
	}

	public void saveNewAccount() throws LinphoneCoreException {
		LinphoneManager.getInstance().register(username, domain);
	}

	/**
	 * n is ignored: linphone deletes account n, while this unregisters the only account.
	 */
	public void deleteAccount(int n) {
		LinphoneManager.getInstance().unregister();
	}
}
