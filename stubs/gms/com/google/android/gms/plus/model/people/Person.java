/* Stand-in for Google Play services sign-in (not served here), over the device's AccountManager "com.google" accounts. */
package com.google.android.gms.plus.model.people;

/*
 * A device account has a name only: it is the display name; there is no image or profile URL.
 */
public final class Person {
	private final String displayName;

	public Person(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getImage() {
		return null;
	}

	public String getUrl() {
		return null;
	}
}
