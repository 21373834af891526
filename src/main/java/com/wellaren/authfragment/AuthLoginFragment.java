/*
 * Builds the login screen from an AuthConfig read out of the fragment arguments. Each login method
 * (the username/password form, Facebook, Twitter, Google) is shown only when its config flag is
 * true and its views exist in the layout. Form and signup clicks go to the host activity through
 * AuthLoginFragmentListener. Google sign-in runs through a GoogleApiClient built in onCreate: a
 * button click connects it, onConnected starts LoginTask to fetch an ID token and post it to the
 * auth service, and a "SUCCESS" reply stores the session token. A connection failure that has a
 * resolution launches it and sets resolvingError; an AuthResultEvent from EventBus clears that
 * flag and reconnects.
 */
package com.wellaren.authfragment;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.AuthResultEvent;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;
import com.wellaren.task.BaseAsyncTask;
import com.free.iptv.dailyy.updates.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/*
 * The login screen. Provides options to log in, sign up, use Facebook, and use
 * Twitter.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback {
	/**
	 * Application-wide context whose authManager supplies the authService that LoginTask calls and
	 * holds the sessionToken it sets.
	 */
	private ApplicationContext applicationContext;

	EditText usernameInput;
	EditText passwordInput;

	private View loginContainer;
	private Button loginButton;
	private Button signupButton;
	private Button facebookLoginButton;
	private Button twitterLoginButton;
	private Button googleLoginButton;
	private TextView loginHelpButton;

	private AuthLoginFragmentListener loginFragmentListener;
	private AuthLoginSuccessListener loginSuccessListener;

	/**
	 * Built once in onCreate and not connected there; it is connected or reconnected by the Google
	 * button, onConnectionSuspended, onConnectionFailed and onEventMainThread.
	 */
	GoogleApiClient googleApiClient;
	/**
	 * True while a resolution started by onConnectionFailed is pending; it stops the Google button
	 * from connecting and stops a second resolution until an AuthResultEvent with status 0 clears
	 * it.
	 */
	private boolean resolvingError;

	boolean loginSucceeded;

	AuthConfig config;

	/**
	 * The config bundle is kept as the fragment arguments so that onCreateView can rebuild
	 * AuthConfig from it, also after the framework recreates the fragment.
	 */
	public static AuthLoginFragment newInstance(Bundle configOptions) {
		AuthLoginFragment loginFragment = new AuthLoginFragment();
		loginFragment.setArguments(configOptions);
		return loginFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applicationContext = (ApplicationContext) getActivity()
				.getApplicationContext();
		// Asks for the Plus API with the profile and login scopes; this fragment receives the
		// connect, suspend and failure callbacks.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		// Registers only if not already registered, so a repeated onCreate does not register
		// twice; onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		// The config is rebuilt each time the view is created, and this screen always turns off
		// the action bar and title.
		config = AuthConfig.fromArguments(getArguments(), getActivity());

		config.setShowActionBar(false);
		config.setShowTitle(false);

		View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);

		ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
		loginContainer = v.findViewById(R.id.auth_login);

		usernameInput = (EditText) v.findViewById(R.id.login_username_input);
		passwordInput = (EditText) v.findViewById(R.id.login_password_input);
		loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
		loginButton = (Button) v.findViewById(R.id.auth_login_button);
		signupButton = (Button) v.findViewById(R.id.auth_signup_button);
		facebookLoginButton = (Button) v.findViewById(R.id.facebook_login);
		twitterLoginButton = (Button) v.findViewById(R.id.twitter_login);
		googleLoginButton = (Button) v.findViewById(R.id.google_login);

		if (appLogo != null && config.logoResId != null) {
			appLogo.setImageResource(config.logoResId);
		}

		boolean usernamePasswordLogin;
		// A null loginEnabled counts as false, so the form stays hidden unless the config turns it
		// on.
		if (!(config.loginEnabled == null ? false : config.loginEnabled)) {
			usernamePasswordLogin = false;
		} else if (usernameInput == null || passwordInput == null
				|| loginButton == null || signupButton == null
				|| loginHelpButton == null) {

			if (usernameInput == null) {
				getString(R.string.auth_login_warning_layout_missing_username_field);
			}
			if (passwordInput == null) {
				getString(R.string.auth_login_warning_layout_missing_password_field);
			}
			if (loginButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_button);
			}
			if (signupButton == null) {
				getString(R.string.auth_login_warning_layout_missing_signup_button);
			}
			if (loginHelpButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_help_button);
			}
			// This branch is reached only when at least one of the five views is null, so the
			// result here is always false.
			usernamePasswordLogin = (usernameInput != null && passwordInput != null
					&& loginButton != null && signupButton != null && loginHelpButton != null);
			if (!usernamePasswordLogin) {
				getString(R.string.auth_login_warning_disabled_username_password_login);
			}
		} else {
			usernamePasswordLogin = true;
		}

		// The container is shown and listeners are attached only when the form is enabled and all
		// five views exist; otherwise the container keeps the visibility set in the layout.
		if (usernamePasswordLogin) {
			loginContainer.setVisibility(View.VISIBLE);

			// Email mode changes the hint and keyboard of the username field; the same check later
			// picks which empty-field toast to show.
			if (config.isEmailLogin()) {
				usernameInput.setHint(R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			if (config.loginButtonText != null) {
				loginButton.setText(config.loginButtonText);
			}

			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Checks run in order: empty username first, then empty password, and only
					// non-empty values reach the host. For example "ann" with an empty password
					// shows the no-password toast and calls nothing.
					if (username.length() == 0) {
						if (config.isEmailLogin()) {
							showToast(R.string.auth_no_email_toast);
						} else {
							showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(R.string.auth_no_password_toast);
					} else {
						loginFragmentListener.onLoginWithCredentials(username, password);
					}
				}
			});

			if (config.signupButtonText != null) {
				signupButton.setText(config.signupButtonText);
			}

			signupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The signup button only tells the host through onLoginRequested; the host
					// chooses which screen comes next.
					loginFragmentListener.onLoginRequested();
				}
			});

			if (config.loginHelpText != null) {
				loginHelpButton.setText(config.loginHelpText);
			}

			loginHelpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The help screen gets the current config as a bundle and is shown through the
					// host, which must be an AuthSignupActivity or the cast throws.
					AuthLoginHelpFragment loginHelpFragment = AuthLoginHelpFragment
							.newInstance(config.toBundle());
					((AuthSignupActivity) getActivity())
							.transitionToFragment(loginHelpFragment);
				}
			});
		}

		boolean facebookLogin;
		// Same rule as the form: a null or false flag hides the button, and so does a missing
		// button view.
		if (!(config.facebookEnabled == null ? false : config.facebookEnabled)) {
			facebookLogin = false;
		} else if (facebookLoginButton == null) {
			facebookLogin = false;
			getString(R.string.auth_login_warning_disabled_facebook_login);
		} else {
			facebookLogin = true;
		}

		if (facebookLogin) {
			facebookLoginButton.setVisibility(View.VISIBLE);

			if (config.facebookButtonText != null) {
				facebookLoginButton.setText(config.facebookButtonText);
			}

			facebookLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		boolean twitterLogin;
		if (!(config.twitterEnabled == null ? false : config.twitterEnabled)) {
			twitterLogin = false;
		} else if (twitterLoginButton == null) {
			twitterLogin = false;
			getString(R.string.auth_login_warning_disabled_twitter_login);
		} else {
			twitterLogin = true;
		}

		if (twitterLogin) {
			twitterLoginButton.setVisibility(View.VISIBLE);

			if (config.twitterButtonText != null) {
				twitterLoginButton.setText(config.twitterButtonText);
			}

			twitterLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		boolean googleLogin;
		if (!(config.googleEnabled == null ? false : config.googleEnabled)) {
			googleLogin = false;
		} else if (googleLoginButton == null) {
			googleLogin = false;
			getString(R.string.auth_login_warning_disabled_google_login);
		} else {
			googleLogin = true;
		}

		if (googleLogin) {
			googleLoginButton.setVisibility(View.VISIBLE);

			if (config.googleButtonText != null) {
				googleLoginButton.setText(config.googleButtonText);
			}

			googleLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the client is not connected, it connects unless a resolution is
					// pending. When it is connected, it clears the default account and reconnects
					// so the earlier choice is not reused; each new connection reaches onConnected
					// and starts another LoginTask.
					if (!googleApiClient.isConnected()) {
					if (!resolvingError) {
						googleApiClient.connect();
					 }	
					}else {
						  Plus.AccountApi.clearDefaultAccount(googleApiClient);
						  googleApiClient.disconnect();
						  googleApiClient.connect();    
					}
				}
			});
		}

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The three host interfaces are checked in order and the first one missing throws, so the
		// host must implement all three; loadingListener comes from AuthBaseFragment.
		if (activity instanceof AuthLoginFragmentListener) {
			loginFragmentListener = (AuthLoginFragmentListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginFragmentListener");
		}

		if (activity instanceof AuthLoginSuccessListener) {
			loginSuccessListener = (AuthLoginSuccessListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginSuccessListener");
		}

		if (activity instanceof AuthLoadingListener) {
			loadingListener = (AuthLoadingListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoadingListener");
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The loadVisible result goes to onResult, which does nothing with it; the login itself is
		// done by LoginTask.
		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
		new LoginTask().execute();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once; when that succeeds, onConnected runs again and starts a new
		// LoginTask.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only one resolution runs at a time, and a failure with no resolution is left as it is.
		// The resolution is started on the activity with request code 0, so its result goes to the
		// activity; if sending fails, the flag is cleared and a plain connect is tried.
		if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    getActivity().startIntentSenderForResult(result.getResolution().getIntentSender(), 0, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    resolvingError = false;
                    googleApiClient.connect();
                }
            }
        }
	}

	@Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

	public void onEventMainThread(AuthResultEvent authResultEvent) {
		// Only events with status 0 are handled. Clearing resolvingError lets the Google button
		// connect again, and a reconnect is started if the client is not yet connected.
		if (authResultEvent.status == 0) {
			if (authResultEvent.resultCode != Activity.RESULT_OK) {
				loginSucceeded = false;
			}
			resolvingError = false;

			if (!googleApiClient.isConnected()) {
				googleApiClient.reconnect();
			}
		}

	}

	/**
	 * The host activity must implement this, as onAttach checks.
	 */
	public interface AuthLoginFragmentListener {
		void onLoginRequested();

		void onLoginWithCredentials(String username, String password);
	}

	@Override
	public void onResult(Result result) {

	}

	/**
	 * doInBackground does the blocking token fetch and service call off the UI thread, and
	 * onPostExecute reports the stored loginResult on the UI thread.
	 */
	private final class LoginTask extends BaseAsyncTask {
		private String serverClientId;
		private String clientId;
		/**
		 * Set only when authService.login returns. It stays null when there is no current person
		 * or when any call throws; then the status access in onPostExecute throws and the catch
		 * shows "failed".
		 */
		private LoginResponse loginResult;

		private LoginTask() {
			serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
			clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
		}

		@Override
		protected void onPostExecute(Object obj) {
			try {
				// The raw status string is shown first, whatever it is; a failure then shows a
				// second toast.
				Toast.makeText(applicationContext, loginResult.status,
						Toast.LENGTH_LONG).show();
				// Only the exact status "SUCCESS" stores the session token app-wide and tells the
				// host.
				if (loginResult.status.equals("SUCCESS")) {
					applicationContext.authManager.sessionToken = loginResult.sessionToken;
					loginSuccessListener.onLoginSuccess();
				} else {
					Toast.makeText(applicationContext, "failed", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				Toast.makeText(applicationContext, "failed", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected Object doInBackground() {
			return loginWithGoogle();
		}

		/**
		 * Returns null when there is no current person, or else the token, or "" when getToken
		 * throws. onPostExecute ignores the return value and reads loginResult.
		 */
		private String loginWithGoogle() {
			String token = null;
			Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(googleApiClient);
			if (currentPerson == null)
				return null;
			else {
				String displayName = currentPerson.getDisplayName();
				currentPerson.getImage();
				currentPerson.getUrl();
				String accountName = Plus.AccountApi
						.getAccountName(googleApiClient);
				Account account = new Account(accountName, "com.google");
				// The "audience:server:client_id:" scope makes GoogleAuthUtil return an ID token
				// for that server client ID instead of an access token; getToken blocks, so it
				// must run off the UI thread.
				String scopes = "audience:server:client_id:" + serverClientId;
				token = "";
				try {
					token = GoogleAuthUtil.getToken(getActivity(), account,
							scopes);

					// The request carries provider "GOOGLE", the ID token, the display name, the
					// account name and clientId; the server reply becomes loginResult.
					LoginRequest request = new LoginRequest();
					request.requestId = UUID
							.fromString("00000000-0000-0000-0000-000000000000");
					request.provider = "GOOGLE";
					request.idToken = token;
					request.name = displayName;
					request.accountName = accountName;
					request.clientId = clientId;
					loginResult = applicationContext.authManager.authService
							.login(request);
				} catch (IOException e) {
					// Each failure is logged and then swallowed, which leaves loginResult null.
					Log.e("Northwind", "Error retrieving ID token.", e);
				} catch (GoogleAuthException e) {
					Log.e("Northwind", "Error retrieving ID token.", e);
				} catch (Exception e) {
					Log.e("Northwind", "Error retrieving ID token.", e);
				}
				return token;
			}
		}

	}
}
