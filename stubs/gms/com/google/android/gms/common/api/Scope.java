/* Stand-in for Google Play services sign-in (not served here), over the device's AccountManager "com.google" accounts. */
package com.google.android.gms.common.api;

public final class Scope {
	public final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
