/*
 * Runs a demo SIP screen. A click reads the account, password, domain and port fields into the
 * LinphoneDeveloper singleton, then either registers at once or initializes the engine first.
 * Results come back through an ISipEvent listener installed in onCreate. It switches between the
 * login rows and the dial row, records the registration state in mState and the current call in
 * mCall, and rewrites the status labels and the pickup button text. onClick then reads mState and
 * the pickup button's label to choose between register and unregister, and between answering and
 * hanging up.
 */
package org.linphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.linphone.LinphoneDeveloper.ISipEvent;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore.RegistrationState;
import org.linphone.mediastream.Log;

import com.synerex.phonecloudplatform.R;

public class DemoLogin extends Activity implements OnClickListener {	
	private Button buttonregister;
	private TableRow account;
	private TableRow password;
	private TableRow domain;
	private TableRow port;
	private TableRow input;
	private Button buttonpickup;
	private Button buttoncallout;
	private TextView sipStatus;
	private TextView sipCallInfo;
	private LinphoneCall mCall = null;
	/**
	 * Starts as RegistrationNone so the first register click takes the setup path; after that only
	 * the listener updates it.
	 */
	private RegistrationState mState = RegistrationState.RegistrationNone;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.main_pad);
    	
        buttonregister = (Button) findViewById(R.id.button_register);
    	buttonregister.setOnClickListener(this);
    	buttonpickup = (Button) findViewById(R.id.button_pickup);
    	buttonpickup.setOnClickListener(this);
    	buttoncallout = (Button) findViewById(R.id.button_callout);
    	buttoncallout.setOnClickListener(this);

    	account = (TableRow) findViewById(R.id.account);
    	password = (TableRow) findViewById(R.id.password);
    	domain = (TableRow) findViewById(R.id.domain);
    	port = (TableRow) findViewById(R.id.port);
    	input = (TableRow) findViewById(R.id.input);
    	mState = RegistrationState.RegistrationNone;

    	sipStatus = (TextView) findViewById(R.id.sip_status);
    	sipCallInfo = (TextView) findViewById(R.id.sip_call);
    	
    	// Only the login rows are visible until registration succeeds, when the listener reveals
    	// the dial row and hides them.
    	input.setVisibility(View.GONE);

    	ISipEvent eventListener = new ISipEvent ()
    	{

			@Override
			public void OnUAStatusChanged(org.linphone.core.LinphoneCore.RegistrationState state, String message) {
				// Every state other than RegistrationOk, including progress and failure, restores
				// the login rows and the register label.
				if (state == RegistrationState.RegistrationOk){
		            buttonregister.setText("注销");
		            input.setVisibility(View.VISIBLE);
		            account.setVisibility(View.GONE);
		            password.setVisibility(View.GONE);
		            domain.setVisibility(View.GONE);
		            port.setVisibility(View.GONE);
		        }
		        else{
		        	input.setVisibility(View.GONE);
		            account.setVisibility(View.VISIBLE);
		            password.setVisibility(View.VISIBLE);
		            domain.setVisibility(View.VISIBLE);
		            port.setVisibility(View.VISIBLE);
		            buttonregister.setText("注册");
		        }
				
				mState = state;
				
				// When registration falls back to RegistrationNone, as after UnRegister, the
				// engine is also uninitialized through UnInitial.
				if(mState == RegistrationState.RegistrationNone)
				{
					LinphoneDeveloper.instance().UnInitial();
				}

				sipStatus.setText(state.toString());
			}

			// Runs after Initial succeeds and chains into Register, so a single register click
			// covers both setup and registration.
			@Override
			public void OnInintialSuccess() {
				// 初始化成功继续注册
				   LinphoneDeveloper.instance().Register();
			}

			@Override
			public void OnCallStatusChanged(LinphoneCall call, org.linphone.core.LinphoneCall.State state, String message) {
			   // mCall is assigned only when an incoming or outgoing call starts; the Connected
			   // and StreamsRunning branches reuse it to show the remote user name.
			   if (state == LinphoneCall.State.IncomingReceived) {
					mCall = call;
					if (mCall == null) {
					    Log.e("Couldn't find incoming call");
					} else {
						LinphoneAddress address = mCall.getRemoteAddress();
						String name = address.getUserName();
						sipCallInfo.setText(String.format("振铃:[%s]", name));
					}
				} else if (state == LinphoneCall.State.OutgoingInit) {
					mCall = call;
					if (mCall == null) {
					    Log.e("Couldn't find outcoming call");
					} else {
						LinphoneAddress address = mCall.getRemoteAddress();
						String name = address.getUserName();
						sipCallInfo.setText(String.format("外呼对方振铃:[%s]", name));
					}
				} else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error || state == LinphoneCall.State.CallReleased) {
					sipCallInfo.setText("电话挂断");
					buttonpickup.setText("接通");
				} else if (state == LinphoneCall.State.Connected) {
					LinphoneAddress address = mCall.getRemoteAddress();
					String name = address.getUserName();
					sipCallInfo.setText(String.format("接通:[%s]", name));
					buttonpickup.setText("挂断");
				} else if (state == LinphoneCall.State.StreamsRunning) {
					LinphoneAddress address = mCall.getRemoteAddress();
					String name = address.getUserName();
					sipCallInfo.setText(String.format("接通媒体流:[%s]", name));
					buttonpickup.setText("挂断");
				}
			}
    	};
    	// The listener is installed at creation, before any click can start initialization or
    	// registration.
    	LinphoneDeveloper.instance().SetEventEntrance(eventListener);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_register) {
			// 添加服务器地址等信息
			if (mState != RegistrationState.RegistrationOk) {
				EditText tvAccout = (EditText) findViewById(R.id.sip_account);
				EditText tvPassword = (EditText) findViewById(R.id.sip_password);
				EditText tvDomain = (EditText) findViewById(R.id.sip_domain);
				EditText tvPort = (EditText) findViewById(R.id.sip_port);
				LinphoneDeveloper.instance().setAccout(tvAccout.getText()
						.toString().trim());
				LinphoneDeveloper.instance().setPassWord(tvPassword.getText().toString().trim());
				LinphoneDeveloper.instance().setDomain(tvDomain.getText().toString().trim());
				// A non-numeric or empty port stops the click with a toast. Account, password and
				// domain have already been stored on the singleton by then.
				try {
					LinphoneDeveloper.instance().setServerPort(
							Integer.parseInt(tvPort.getText().toString().trim()));
				} catch (NumberFormatException e) {
					Toast.makeText(this, "请输入正确的端口", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Registers immediately if the engine is ready. Otherwise Initial starts, and the
				// listener's OnInintialSuccess performs the Register.
				if (LinphoneDeveloper.instance().IsServerReady()) {
					LinphoneDeveloper.instance().Register();
				} else {
					LinphoneDeveloper.instance().Initial(DemoLogin.this);
				}
			} else {
				// 注销
				LinphoneDeveloper.instance().UnRegister();
			}
		} else if (id == R.id.button_pickup) {
    		// The button label doubles as call state: the answer label makes the click pick up,
    		// and any other label terminates the call.
    		if (buttonpickup.getText().toString().equals("接通")){
    			LinphoneDeveloper.instance().PickupCall();
    		}
    		else{
    			LinphoneDeveloper.instance().TerminateCall();
    		}
		} else if (id == R.id.button_callout) {
			EditText num = (EditText) findViewById(R.id.sip_input);
			// An empty number is ignored; the text is passed to Docall without trimming.
			if (num.getText().length() > 0) {
				// 发起呼叫
				LinphoneDeveloper.instance().Docall(num.getText().toString());
			}
		}
	}

}
