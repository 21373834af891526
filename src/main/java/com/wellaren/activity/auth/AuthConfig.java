/*
 * Holds the options of the auth screens as nullable fields and round-trips them through a Bundle.
 * toBundle writes every non-null field under a key prefixed with the class name, and fromArguments
 * reads each of those keys back, so a field never set comes back null. Boolean and Integer fields
 * use typed puts and are read back by casting get; text fields use putCharSequence and
 * getCharSequence.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/*
 * What the auth screens show. It travels between screens as a Bundle; a null value is left out of
 * the Bundle and read back as null.
 */
public final class AuthConfig {
	public Boolean loginEnabled;
	public Boolean facebookEnabled;
	public Boolean twitterEnabled;
	public Boolean googleEnabled;
	public Integer logoResId;
	public Integer minPasswordLength;
	public CharSequence loginButtonText;
	public CharSequence signupButtonText;
	public CharSequence loginHelpText;
	public CharSequence facebookButtonText;
	public CharSequence twitterButtonText;
	public CharSequence googleButtonText;
	public CharSequence createAccountText;
	public Boolean emailLogin;
	/**
	 * Private fields, changed only through the setters below or by fromArguments.
	 */
	private Boolean showActionBar;
	private Boolean showTitle;

	/**
	 * A null value means the field was never set, and it counts as false.
	 */
	public boolean isEmailLogin() {
		return emailLogin == null ? false : emailLogin;
	}

	/**
	 * Because the value is boxed, a field set once, even to false, is written by toBundle; an
	 * untouched field is left out.
	 */
	public void setShowActionBar(boolean showActionBar) {
		this.showActionBar = showActionBar;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		put(bundle, "loginEnabled", loginEnabled);
		put(bundle, "facebookEnabled", facebookEnabled);
		put(bundle, "twitterEnabled", twitterEnabled);
		put(bundle, "googleEnabled", googleEnabled);
		put(bundle, "logoResId", logoResId);
		put(bundle, "minPasswordLength", minPasswordLength);
		put(bundle, "loginButtonText", loginButtonText);
		put(bundle, "signupButtonText", signupButtonText);
		put(bundle, "loginHelpText", loginHelpText);
		put(bundle, "facebookButtonText", facebookButtonText);
		put(bundle, "twitterButtonText", twitterButtonText);
		put(bundle, "googleButtonText", googleButtonText);
		put(bundle, "createAccountText", createAccountText);
		put(bundle, "emailLogin", emailLogin);
		put(bundle, "showActionBar", showActionBar);
		put(bundle, "showTitle", showTitle);
		return bundle;
	}

	/**
	 * args must be non-null. Each value is read with get and then cast, so a key holding another
	 * type, such as a String under loginEnabled, throws ClassCastException, while a missing key
	 * gives null. Extras without the prefix are ignored.
	 */
	public static AuthConfig fromArguments(Bundle args, Context context) {
		AuthConfig config = new AuthConfig();
		config.loginEnabled = (Boolean) args.get(key("loginEnabled"));
		config.facebookEnabled = (Boolean) args.get(key("facebookEnabled"));
		config.twitterEnabled = (Boolean) args.get(key("twitterEnabled"));
		config.googleEnabled = (Boolean) args.get(key("googleEnabled"));
		config.logoResId = (Integer) args.get(key("logoResId"));
		config.minPasswordLength = (Integer) args.get(key("minPasswordLength"));
		config.loginButtonText = args.getCharSequence(key("loginButtonText"));
		config.signupButtonText = args.getCharSequence(key("signupButtonText"));
		config.loginHelpText = args.getCharSequence(key("loginHelpText"));
		config.facebookButtonText = args.getCharSequence(key("facebookButtonText"));
		config.twitterButtonText = args.getCharSequence(key("twitterButtonText"));
		config.googleButtonText = args.getCharSequence(key("googleButtonText"));
		config.createAccountText = args.getCharSequence(key("createAccountText"));
		config.emailLogin = (Boolean) args.get(key("emailLogin"));
		config.showActionBar = (Boolean) args.get(key("showActionBar"));
		config.showTitle = (Boolean) args.get(key("showTitle"));
		return config;
	}

	/**
	 * The class-name prefix keeps these keys apart from any other extras carried in the same
	 * Bundle, such as the whole intent extras the activity passes on.
	 */
	private static String key(String name) {
		return "com.wellaren.activity.auth.AuthConfig." + name;
	}

	/**
	 * The runtime type picks the typed put. For example, minPasswordLength 6 goes through putInt
	 * under "com.wellaren.activity.auth.AuthConfig.minPasswordLength", and fromArguments reads it
	 * back as Integer 6. Any other non-null value is cast to CharSequence, so only Boolean,
	 * Integer and CharSequence values may be passed.
	 */
	private static void put(Bundle bundle, String name, Object value) {
		if (value instanceof Boolean) {
			bundle.putBoolean(key(name), (Boolean) value);
		} else if (value instanceof Integer) {
			bundle.putInt(key(name), (Integer) value);
		} else if (value != null) {
			bundle.putCharSequence(key(name), (CharSequence) value);
		}
	}
}
