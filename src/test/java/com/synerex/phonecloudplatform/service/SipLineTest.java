/*
 * Checks that login registers the user's SIP extension with the Linphone layer. It also checks
 * that logging out through the More page and its confirmation dialog leaves the user agent
 * unregistered.
 */
package com.synerex.phonecloudplatform.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;
import com.synerex.phonecloudplatform.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneDeveloper;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SipLineTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void loginRegistersTheExtensionAndLogoutUnregistersIt() throws Exception {
		MainActivity main = AppHost.login("13816800001", "123456");
		// The registered account is the logged-in user's extension.
		assertEquals("6021110000008001", LinphoneDeveloper.instance().getAccout());
		assertEquals(RegistrationState.RegistrationOk, LinphoneDeveloper.instance().getUAState());

		main.findViewById(R.id.iv_more).performClick();
		// Runs the looper so the More page is shown before tv_log_out is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_log_out).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_login_out_ok).performClick();
		// Waits for the main activity to finish before checking that registration is gone.
		AppHost.idleUntil(() -> main.isFinishing());
		assertEquals(RegistrationState.RegistrationNone, LinphoneDeveloper.instance().getUAState());
	}
}
