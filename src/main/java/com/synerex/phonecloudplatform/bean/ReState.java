/*
 * Wraps one LinphoneCore registration state in a Serializable object; the value is null until
 * setrState is called and is returned unchanged by getrState.
 */
package com.synerex.phonecloudplatform.bean;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.linphone.core.LinphoneCore;

@SuppressLint("ParcelCreator")
public class ReState implements Serializable{
	private static final long serialVersionUID = -2573876525286188844L;
	private LinphoneCore.RegistrationState rState;

	public LinphoneCore.RegistrationState getrState() {
		return rState;
	}

	public void setrState(LinphoneCore.RegistrationState rState) {
		this.rState = rState;
	}
}
