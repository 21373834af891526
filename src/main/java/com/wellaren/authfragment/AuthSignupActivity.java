/*
 * Places the auth screens in android.R.id.content, starting with a login fragment built from the
 * options Bundle. Fragments report back through the listener interfaces the activity implements.
 * Further screens are pushed onto the back stack. A password login runs on a BaseAsyncTask against
 * the app's AuthService, and on success it stores the session token in the shared AuthManager and
 * finishes with RESULT_OK. Every activity result is rebroadcast on EventBus as an AuthResultEvent.
 */
package com.wellaren.authfragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.auth.AuthManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.AuthResultEvent;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;
import com.wellaren.task.BaseAsyncTask;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;

/*
 * The launcher activity and the host of the login, signup and login help screens. The intent's
 * extras, an AuthConfig bundle, say what the screens show.
 */
public class AuthSignupActivity extends Activity implements
		AuthLoginFragment.AuthLoginFragmentListener, AuthLoginSuccessListener,
		AuthLoadingListener, AuthLoginHelpFragment.AuthLoginHelpListener {
	/**
	 * The AuthConfig bundle handed to each fragment this activity creates.
	 */
	private Bundle options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = getIntent().getExtras();
		// A plain launcher start has no extras, so a default config enables login and Google and
		// leaves every other field null.
		if (options == null) {
			AuthConfig config = new AuthConfig();
			config.loginEnabled = true;
			config.googleEnabled = true;
			options = config.toBundle();
		}
		// After recreation the fragment manager restores the fragment that was shown; adding one
		// again would stack a second login screen on top of it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, AuthLoginFragment.newInstance(options))
					.commit();
		}
	}

	/**
	 * addToBackStack lets Back and popBackStack return to the screen underneath.
	 */
	public void transitionToFragment(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).addToBackStack(null)
				.commit();
	}

	@Override
	public void onLoginRequested() {
		transitionToFragment(AuthSignupFragment.newInstance(options, null, null));
	}

	@Override
	public void onLoginWithCredentials(String username, String password) {
		final AuthManager authManager = ((ApplicationContext) getApplicationContext()).authManager;
		final LoginRequest request = new LoginRequest();
		request.provider = "PASSWORD";
		request.accountName = username;
		request.password = password;
		new BaseAsyncTask() {
			@Override
			protected Object doInBackground() {
				try {
					return authManager.authService.login(request);
				} catch (RetrofitError e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				LoginResponse response = (LoginResponse) result;
				// Any status other than SUCCESS is the server's reason and becomes the toast text,
				// for example "Wrong username or password".
				if (response != null && "SUCCESS".equals(response.status)) {
					authManager.sessionToken = response.sessionToken;
					onLoginSuccess();
				} else {
					Toast.makeText(AuthSignupActivity.this,
							response == null ? "failed" : response.status,
							Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	@Override
	public void onLoginHelpSent() {
		// Returns from login help to the screen below it, which is the login screen in the tests.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onLoginSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Posted for every result, whatever its request code, so subscribers must check status
		// themselves.
		EventBus.getDefault().post(new AuthResultEvent(requestCode, resultCode));
	}
}
