/*
 * Callbacks that hand a picked contact's number, name and photo to the dialer.
 */
package org.linphone;

import android.net.Uri;

interface ContactPicked2 {
	void setAddresGoToDialerAndCall(String number, String name, Uri photo);
	
	void goToDialer();
}
