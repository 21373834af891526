/* Stand-in for Google Play services sign-in (not served here), over the device's AccountManager "com.google" accounts. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("profile");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final class PeopleApi {
		/** A device account has no visible people: the callback gets an empty result at once. */
		public static PendingResult loadVisible(GoogleApiClient client, String pageToken) {
			return callback -> callback.onResult(new Result() {
			});
		}

		public static Person getCurrentPerson(GoogleApiClient client) {
			String name = AccountApi.getAccountName(client);
			return name == null ? null : new Person(name);
		}
	}

	public static final class AccountApi {
		/** connect() always takes the device's first account, so there is no default to clear. */
		public static void clearDefaultAccount(GoogleApiClient client) {
		}

		public static String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? client.getAccount().name : null;
		}
	}
}
