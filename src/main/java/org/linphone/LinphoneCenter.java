/*
 * LinphoneCenter is a lazily created singleton that gives callers a small control API over the
 * Linphone service and core. Initial starts LinphoneService and a polling thread, which reports
 * readiness through the Handler made in Initial. Every call-control method first checks
 * IsServerReady and returns false, or RegistrationNone for GetUAState, if the service is not
 * running. Register turns the shared IProfile into a stored account through LinphonePreferences.
 * onRegistrationStateChanged and onCallStateChanged forward events to the ISipEvent set by
 * SetCallBackEntrance, and the latter also keeps the call that TerminateCall and PickupCall act
 * on.
 */
package org.linphone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

import com.synerex.phonecloudplatform.R;

public class LinphoneCenter
{
	public class IProfile
	{
		public String account;
		public String domain;
		public String passWord;
		public int port;
		/**
		 * Passed to the account as its expiry unless saveCreatedAccount takes the default-domain
		 * branch, which replaces it with 604800.
		 */
		public String expires = "120";
	};
	
	/**
	 * Polls readiness every 30 ms and then posts OnInintialSuccess to _mHandler, so the callback
	 * runs on the thread that called Initial. An interrupt throws a RuntimeException, and the
	 * callback is then never posted.
	 */
	private class ServiceStartThread extends Thread
	{
		public void run()
		{
			while(!LinphoneService.isReady())
			{
				try
				{
					sleep(30);
				}
				catch (InterruptedException e)
				{
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			
			_mHandler.post(new Runnable() { public void run() {
				// _sipEvent is read when the posted runnable runs, so a callback set after the
				// thread was started still receives the event.
				if(_sipEvent != null)
				{
					_sipEvent.OnInintialSuccess();
				}
			}});
			_mThread = null;
		}
	}
	
	private static LinphoneCenter instance;
	private IProfile _IProfile = new IProfile();
	private ServiceStartThread _mThread;
	private Handler _mHandler;
	private LinphoneDeveloper.ISipEvent _sipEvent = null;
	private LinphoneCall _mCall;
	
	
	/**
	 * Not synchronized; the first caller creates the shared instance that holds the profile,
	 * handler and current call.
	 */
	public static final LinphoneCenter instance() {
        if (instance == null) {
            instance = new LinphoneCenter();
        }
        return instance;
    }
	
	private LinphoneCenter() 
	{
		
	}
	
	public IProfile GetProfile()
	{
		return this._IProfile;
	}
	
	public boolean IsServerReady()
	{
		return LinphoneService.isReady();
	}
	
	/**
	 * If the service is already ready, nothing is started and OnInintialSuccess is not fired. The
	 * result is true in both cases. The Handler binds to the calling thread's Looper, so that
	 * thread must have one.
	 */
	public boolean Initial(Context ct)
	{
		if(!IsServerReady())
		{
			Log.e("######## "+"start LinphoneService in LinphoneCenter");
			_mHandler = new Handler();
			ct.startService(new Intent(Intent.ACTION_MAIN).setClass(ct, LinphoneService.class));
			_mThread = new ServiceStartThread();
			_mThread.start();
		}
		return true;
	}
	
	public boolean UnInitial()
	{
		if(IsServerReady())
		{
			Log.e("######## "+"Stop LinphoneService in LinphoneCenter");
			// The service is stopped through its own application context, so no Context argument
			// is needed. The result is true even when the service was not running.
			Context ct = LinphoneService.instance().getApplicationContext();
			if(ct!=null)
				ct.stopService(new Intent(Intent.ACTION_MAIN).setClass(ct, LinphoneService.class));
			
		}
		return true;
	}
	
	/**
	 * register to server, be sure that account/passwort/domain/port are settle already
	 * @return true: no error slice
	 */
	public boolean Register()
	{
		boolean bRet = false;
		
		if(IsServerReady())
		{
			// For example, domain "sip.example.com" with port 5060 gives "sip.example.com:5060".
			// An unset port gives ":0".
			final String domainWithPort = String.format(
					"%s:%d",
					_IProfile.domain, _IProfile.port);
			bRet = saveCreatedAccount(_IProfile.account,
						_IProfile.passWord, domainWithPort, _IProfile.expires);
		}
		
		return bRet;
	}
	
	/**
	 * UnRegister from server by deleting the first account
	 * @return true: no error slice
	 */
	public boolean UnRegister()
	{
		boolean bRet = false;
		
		if(IsServerReady())
		{
			// delete default account already stands first
	        LinphonePreferences mPrefs = LinphonePreferences.instance();
	        // Removes whatever account is stored at index 0. The result is true without checking
	        // that any account existed.
	        mPrefs.deleteAccount(0);
	        
	        bRet = true;
		}
		
		return bRet;
	}
	
	public boolean TerminateCall()
	{
		boolean bRet = false;
		
		if(!IsServerReady())
		{
			bRet = false;
		}
		else
		{
			// _mCall is the call from the most recent onCallStateChanged, or null before any call
			// event has arrived.
			LinphoneManager.getLc().terminateCall(this._mCall);
			bRet = true;
		}
		return bRet;
	}
	
	public boolean PickupCall()
	{
		boolean bRet = false;
		
		if(IsServerReady())
		{
			try {
				LinphoneManager.getLc().acceptCall(this._mCall);
				bRet = true;
			} catch (LinphoneCoreException e) {
				// A rejected accept is only logged, and the method returns false.
				Log.i(e, "Accept call failed");
			}
		}
		return bRet;
	}
	
	public boolean Docall(String destNum)
	{
		boolean bRet = false;
		
		if(!IsServerReady())
		{
			bRet = false;
		}
		else
		{
			// destNum is used both as the address and as the display name of the outgoing call.
			LinphoneManager.getInstance().newOutgoingCall(destNum, destNum);
			bRet = true;
		}
		return bRet;
	}
	
	public boolean SendDtmf(char number)
	{
		boolean bRet = false;
		
		if(!IsServerReady())
		{
			bRet = false;
		}
		else
		{
			LinphoneManager.getLc().sendDtmf(number);
			bRet = true;
		}
		
		return bRet;
	}
	
	public boolean PlayDtmf(char number)
	{
		boolean bRet = false;
		
		if(!IsServerReady())
		{
			bRet = false;
		}
		else
		{
			// Plays the tone locally with 200 as the duration argument. Unlike SendDtmf, this
			// sends nothing into the call.
			LinphoneManager.getLc().playDtmf(number, 200);
			bRet = true;
		}
		
		return bRet;
	}
	
	public LinphoneCore.RegistrationState GetUAState()
	{
		if(!IsServerReady())
		{
			return LinphoneCore.RegistrationState.RegistrationNone;
		}
		// With the service ready but no default proxy configured, the method still reports
		// RegistrationNone.
		LinphoneProxyConfig lpc = LinphoneManager.getLc().getDefaultProxyConfig();
		if(lpc == null)
		{
			return LinphoneCore.RegistrationState.RegistrationNone;
		}
		return lpc.getState();
	}
	
	public void SetCallBackEntrance(LinphoneDeveloper.ISipEvent event)
	{
		this._sipEvent = event;
	}
	
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state, String message) 
	{
		Log.e("######## "+"LinphoneCenter::onRegistrationStateChanged to state ["+state+"]");
		
		if(_sipEvent != null)
		{
			_sipEvent.OnUAStatusChanged(state, message);
		}
    }
	
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) 
	{
		Log.e("######## "+"LinphoneCenter::onCallStateChanged to state ["+state+"]");
		
		// The call is stored before the callback runs, so the callback can call PickupCall or
		// TerminateCall on it.
		this._mCall = call;
		if(_sipEvent != null)
		{
			_sipEvent.OnCallStatusChanged(call, state, message);
		}
    }
	
	/**
	 * saveCreatedAccount: store a new account in the preferences and save it
	 * @return false: the account could not be saved
	 */
	public boolean saveCreatedAccount(String username, String password, String domain, String expires) 
	{
        LinphonePreferences mPrefs = LinphonePreferences.instance();

        Context cPApplicationContext = LinphoneService.instance().getApplicationContext();
        // When called from Register, domain includes ":port". It therefore matches default_domain
        // only if that resource carries the same port.
        boolean isMainAccountLinphoneDotOrg = domain.equals(cPApplicationContext.getString(R.string.default_domain));
        boolean useLinphoneDotOrgCustomPorts = cPApplicationContext.getResources().getBoolean(R.bool.use_linphone_server_ports);

        mPrefs.setNewAccountUsername(username);
        mPrefs.setNewAccountDomain(domain);
        mPrefs.setNewAccountPassword(password);
        mPrefs.setNewAccountExpires(expires);

        // For the default domain with custom ports enabled, the proxy, transport, expiry, STUN,
        // ICE and push settings are all forced, overriding the supplied expires.
        if (isMainAccountLinphoneDotOrg && useLinphoneDotOrgCustomPorts) 
        {
            if (cPApplicationContext.getResources().getBoolean(R.bool.disable_all_security_features_for_markets))
            {
                mPrefs.setNewAccountProxy(domain + ":5228");
                mPrefs.setTransport(cPApplicationContext.getString(R.string.pref_transport_tcp_key));
            } 
            else 
            {
                mPrefs.setNewAccountProxy(domain + ":5223");
                mPrefs.setTransport(cPApplicationContext.getString(R.string.pref_transport_tls_key));
            }
            mPrefs.setNewAccountExpires("604800");

            mPrefs.setNewAccountOutboundProxyEnabled(true);
            mPrefs.setStunServer(cPApplicationContext.getString(R.string.default_stun));
            mPrefs.setIceEnabled(true);

            mPrefs.setPushNotificationEnabled(true);
        } 
        else 
        {
            // For any other domain, a non-empty setup_forced_proxy resource becomes the outbound
            // proxy. If that resource is empty, the proxy is left unset.
            String forcedProxy = cPApplicationContext.getResources().getString(R.string.setup_forced_proxy);

            if (!TextUtils.isEmpty(forcedProxy)) 
            {
                mPrefs.setNewAccountProxy(forcedProxy);
                mPrefs.setNewAccountOutboundProxyEnabled(true);
            }
        }

        if (cPApplicationContext.getResources().getBoolean(R.bool.enable_push_id)) 
        {
            String regId = mPrefs.getPushNotificationRegistrationID();
            String appId = cPApplicationContext.getString(R.string.push_sender_id);
            // Contact parameters are added only when a registration ID exists and push is enabled.
            // For example, app-id "A" with reg ID "R" gives "app-id=A;pn-type=google;pn-tok=R".
            if (regId != null && mPrefs.isPushNotificationEnabled()) 
            {
                String contactInfos = "app-id=" + appId + ";pn-type=google;pn-tok=" + regId;
                mPrefs.setNewAccountContactParameters(contactInfos);
            }
        }

        try 
        {
            // Only this call commits the values staged above. If it fails, the trace is printed
            // and false is returned.
            mPrefs.saveNewAccount();
            return true;
        } catch (LinphoneCoreException e) 
        {
            e.printStackTrace();
            return false;
        }
    }
	
}
