package org.linphone;

import android.content.Context;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Stateless facade: every method forwards to the LinphoneCenter singleton, which holds the profile
 * and the listener.
 */
public class LinphoneDeveloper
{
	public static interface ISipEvent
	{
		public void OnInintialSuccess();
		public void OnUAStatusChanged(LinphoneCore.RegistrationState state, String message);
		public void OnCallStatusChanged(LinphoneCall call, LinphoneCall.State state, String message);
	};
	
	private static LinphoneDeveloper instance;
	
	public static final LinphoneDeveloper instance() {
        if (instance == null) {
            instance = new LinphoneDeveloper();
        }
        return instance;
    }
	
	/**
	 * setAccout: Set account name, without '@'.
	 */
	public void setAccout(String strNewValue)
	{
		LinphoneCenter.instance().GetProfile().account = strNewValue;
	}
	
	/**
	 * getAccout: Get current account
	 */
	public String getAccout()
	{
		return LinphoneCenter.instance().GetProfile().account;
	}
	
	/**
	 * setDomain: Set domain name/IP, without port
	 */
	public void setDomain(String strNewValue)
	{
		// Register appends ":" and the port, so a port here would appear twice.
		LinphoneCenter.instance().GetProfile().domain = strNewValue;
	}
	
	/**
	 * getDomain: Get current domain
	 */
	public String getDomain()
	{
		return LinphoneCenter.instance().GetProfile().domain;
	}
	
	/**
	 * setPassWord: Set password
	 */
	public void setPassWord(String strNewValue)
	{
		LinphoneCenter.instance().GetProfile().passWord = strNewValue;
	}
	
	/**
	 * getPassWord: Get current password
	 */
	public String getPassWord()
	{
		return LinphoneCenter.instance().GetProfile().passWord;
	}
	
	/**
	 * setServerPort: Setup port
	 */
	public void setServerPort(int iNewValue)
	{
		LinphoneCenter.instance().GetProfile().port = iNewValue;
	}
	
	/**
	 * getServerPort: Get current port
	 */
	public int getServerPort()
	{
		return LinphoneCenter.instance().GetProfile().port;
	}
	
	/**
	 * getUAState: Get current UA status
	 */
	public LinphoneCore.RegistrationState getUAState()
	{
		return LinphoneCenter.instance().GetUAState();
	}
	
	/**
	 * IsServerReady: Is Linphone Service ready
	 */
	public boolean IsServerReady()
	{
		return LinphoneCenter.instance().IsServerReady();
	}
	
	/**
	 * Initial: Launch a new Thread! to start service and sip ua
	 * @param ct: Application Context
	 */
	public boolean Initial(Context ct)
	{
		// Set the event entrance first: success is sent on this thread's Looper, and only if the
		// service was not already ready.
		return LinphoneCenter.instance().Initial(ct);
	}
	
	/**
	 * UnInitial: Stop service and sip ua
	 */
	public boolean UnInitial()
	{
		return LinphoneCenter.instance().UnInitial();
	}
	
	/**
	 * Register: the profile info that includes: domain, port, account, password, should be settled already
	 */
	public boolean Register()
	{
		return LinphoneCenter.instance().Register();
	}
	
	/**
	 * UnRegister: Unregister to sip server.
	 */
	public boolean UnRegister()
	{
		return LinphoneCenter.instance().UnRegister();
	}
	
	/**
	 * TerminateCall: terminate current call, you can call that when curent call status is acitve
	 */
	public boolean TerminateCall()
	{
		// Uses the call from the most recent call-state event.
		return LinphoneCenter.instance().TerminateCall();
	}
	
	/**
	 * PickupCall: Answer current incoming call
	 */
	public boolean PickupCall()
	{
		return LinphoneCenter.instance().PickupCall();
	}
	
	/**
	 * Docall: Call destNumber
	 */
	public boolean Docall(String destNum)
	{
		return LinphoneCenter.instance().Docall(destNum);
	}
	
	/**
	 * SendDtmf: Send Dtmf
	 * @param number: Dtmf char, [0-9A-D#*]
	 */
	public boolean SendDtmf(char number)
	{
		return LinphoneCenter.instance().SendDtmf(number);
	}
	
	/**
	 * PlayDtmf: Play Dtmf
	 * @param number: Dtmf char, [0-9A-D#*]
	 */
	public boolean PlayDtmf(char number)
	{
		return LinphoneCenter.instance().PlayDtmf(number);
	}
	
	/**
	 * SetEventEntrance: Setup Call back to upper application
	 */
	public void SetEventEntrance(ISipEvent event)
	{
		// Passing null stops all callbacks, the initialisation one included.
		LinphoneCenter.instance().SetCallBackEntrance(event);
	}
}
