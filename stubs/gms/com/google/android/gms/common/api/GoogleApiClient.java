/* Stand-in for Google Play services sign-in (not served here), over the device's AccountManager "com.google" accounts. */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

/*
 * connect() signs in with the device's first Google account; with none, the failure's resolution
 * asks the user to add an account.
 */
public final class GoogleApiClient {
	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private volatile Account account;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = builder.connectionCallbacks;
		connectionFailedListener = builder.connectionFailedListener;
	}

	/**
	 * Calls onConnected or onConnectionFailed before returning, on the caller's thread. Google
	 * Play services' connect returns at once and delivers the callback later.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length > 0) {
			account = accounts[0];
			connectionCallbacks.onConnected(null);
		} else {
			Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
			connectionFailedListener.onConnectionFailed(new ConnectionResult(PendingIntent
					.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
		}
	}

	public void disconnect() {
		account = null;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The account signed in, or null when not connected. */
	public Account getAccount() {
		return account;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private ConnectionCallbacks connectionCallbacks;
		private OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			connectionFailedListener = listener;
			return this;
		}

		/**
		 * addApi and addScope ignore their argument here, whereas the library's builder records
		 * both for the connection.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
