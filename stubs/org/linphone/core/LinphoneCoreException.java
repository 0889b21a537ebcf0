package org.linphone.core;

/** Stand-in for linphone's checked LinphoneCoreException. */
public class LinphoneCoreException extends Exception {
	public LinphoneCoreException(String message) {
		super(message);
	}
}
