/* Stand-in for Google Play services sign-in (not served here), over the device's AccountManager "com.google" accounts. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
