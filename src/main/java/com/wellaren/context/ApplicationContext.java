/*
 * Creates the single AuthManager at app start, using the auth_service_url string resource.
 */
package com.wellaren.context;

import android.app.Application;

import com.free.iptv.dailyy.updates.R;
import com.wellaren.auth.AuthManager;

public class ApplicationContext extends Application {
	public AuthManager authManager;

	@Override
	public void onCreate() {
		super.onCreate();
		authManager = new AuthManager(getString(R.string.auth_service_url));
	}
}
