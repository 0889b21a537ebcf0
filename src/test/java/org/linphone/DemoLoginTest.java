/*
 * Walks the Linphone demo screen. The steps are: the port check, registration, an outgoing call
 * hung up by the remote side, an incoming call answered and hung up, a forced registration failure
 * and re-registration, and unregistering. The status and call text views are read after each step.
 * There is no setUp; tearDown destroys the services.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synerex.phonecloudplatform.AppHost;
import com.synerex.phonecloudplatform.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoLoginTest {

	@After
	public void tearDown() {
		AppHost.destroyServices();
	}

	@Test
	public void registersCallsOutAnswersAndUnregisters() throws Exception {
		DemoLogin demo = Robolectric.buildActivity(DemoLogin.class).setup().get();
		TextView status = demo.findViewById(R.id.sip_status);
		TextView call = demo.findViewById(R.id.sip_call);
		Button register = demo.findViewById(R.id.button_register);
		Button pickup = demo.findViewById(R.id.button_pickup);
		((EditText) demo.findViewById(R.id.sip_account)).setText("8001");
		((EditText) demo.findViewById(R.id.sip_password)).setText("secret");
		((EditText) demo.findViewById(R.id.sip_domain)).setText("203.0.113.21");
		register.performClick();
		// Without a port, register only shows a toast.
		assertEquals("请输入正确的端口", ShadowToast.getTextOfLatestToast());
		((EditText) demo.findViewById(R.id.sip_port)).setText("5040");

		register.performClick();
		// Creates the service that register started, since Robolectric does not create started
		// services on its own.
		AppHost.createStartedServices();
		AppHost.idleUntil(() -> "RegistrationOk".equals(status.getText().toString()));
		// every thread that waited for the service (this app's and earlier tests' app starts) reports it ready once
		for (Thread waiting : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by class-name suffix. The join is limited to 5 seconds so a
			// stuck thread cannot hang the test, and the status is awaited again afterwards.
			if (waiting.getClass().getName().endsWith("LinphoneCenter$ServiceStartThread")) {
				waiting.join(5000);
			}
		}
		AppHost.idleUntil(() -> "RegistrationOk".equals(status.getText().toString()));
		assertEquals("注销", register.getText().toString());
		// While registered, the input area shows and the account form is hidden.
		assertEquals(View.VISIBLE, demo.findViewById(R.id.input).getVisibility());
		assertEquals(View.GONE, demo.findViewById(R.id.account).getVisibility());

		demo.findViewById(R.id.button_callout).performClick();
		AppHost.idleUntil(() -> true);
		// Calling out with an empty input leaves the call text empty.
		assertEquals("", call.getText().toString());

		((EditText) demo.findViewById(R.id.sip_input)).setText("8002");
		demo.findViewById(R.id.button_callout).performClick();
		AppHost.idleUntil(() -> call.getText().toString().equals("外呼对方振铃:[8002]"));
		// Makes the remote side hang up the ringing outgoing call.
		LinphoneManager.getInstance().hangUpByRemote();
		AppHost.idleUntil(() -> call.getText().toString().equals("电话挂断"));

		// Makes a remote party call in.
		LinphoneManager.getInstance().callFromRemote("8003");
		AppHost.idleUntil(() -> call.getText().toString().equals("振铃:[8003]"));
		// The pickup button answers and turns into 挂断, then hangs up and turns back into 接通.
		pickup.performClick();
		AppHost.idleUntil(() -> call.getText().toString().equals("接通媒体流:[8003]"));
		assertEquals("挂断", pickup.getText().toString());
		pickup.performClick();
		AppHost.idleUntil(() -> call.getText().toString().equals("电话挂断"));
		assertEquals("接通", pickup.getText().toString());

		// the server refuses the account: the form shows again and 注册 registers anew
		LinphoneCenter.instance().onRegistrationStateChanged(RegistrationState.RegistrationFailed, "Forbidden");
		assertEquals("注册", register.getText().toString());
		register.performClick();
		AppHost.idleUntil(() -> "RegistrationOk".equals(status.getText().toString()));

		// Pressing the button while registered unregisters, and the account form shows again.
		register.performClick();
		AppHost.idleUntil(() -> "RegistrationNone".equals(status.getText().toString()));
		assertEquals("注册", register.getText().toString());
		assertEquals(View.VISIBLE, demo.findViewById(R.id.account).getVisibility());
		assertTrue(LinphoneCenter.instance().GetUAState() == org.linphone.core.LinphoneCore.RegistrationState.RegistrationNone);
	}
}
