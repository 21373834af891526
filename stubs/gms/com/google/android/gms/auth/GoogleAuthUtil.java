/* Stand-in for Google Play services sign-in (not served here), over the device's AccountManager "com.google" accounts. */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {
	/**
	 * A token that names the account and the audience of the scope
	 * ("audience:server:client_id:" followed by the audience), separated by a space.
	 */
	public static String getToken(Context context, Account account, String scope)
			throws IOException, GoogleAuthException {
		if (!Arrays.asList(AccountManager.get(context).getAccountsByType("com.google")).contains(account)) {
			throw new GoogleAuthException("No such account on the device: " + account.name);
		}
		return account.name + " " + scope.substring("audience:server:client_id:".length());
	}
}
