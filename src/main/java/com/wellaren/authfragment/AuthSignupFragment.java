/*
 * Collects signup details, with username and password prefilled from newInstance, checks them in
 * onClick and sends them to authService.signup in the background. A "SUCCESS" reply stores the
 * returned session token on the application's AuthManager and calls the host's onLoginSuccess. Any
 * other reply or a RetrofitError shows a toast. AuthConfig, read from the arguments, sets email
 * mode, the minimum password length and the button text. onAttach requires
 * AuthLoginSuccessListener and AuthLoadingListener.
 */
package com.wellaren.authfragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.free.iptv.dailyy.updates.R;
import com.wellaren.auth.AuthManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;
import com.wellaren.task.BaseAsyncTask;

import retrofit.RetrofitError;

/*
 * The signup screen which handles the flow of signing up a new user. It accepts
 * optional arguments to pre-fill the username and password fields.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements
		View.OnClickListener {

	private EditText usernameField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	private EditText emailField;
	private EditText nameField;

	private Button createAccountButton;

	private AuthLoginSuccessListener signupListener;

	private AuthConfig config;
	/**
	 * Set in onCreateView to 6 unless the config gives another value; onClick rejects shorter
	 * passwords.
	 */
	private int minPasswordLength;

	public static AuthSignupFragment newInstance(Bundle configOptions,
			String username, String password) {
		AuthSignupFragment signupFragment = new AuthSignupFragment();
		// The Bundle copy constructor copies the config mappings, so the two added keys do not
		// change the caller's bundle.
		Bundle args = new Bundle(configOptions);
		args.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
		args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
		signupFragment.setArguments(args);
		return signupFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		config = AuthConfig.fromArguments(args, getActivity());

		minPasswordLength = 6;
		if (config.minPasswordLength != null) {
			minPasswordLength = config.minPasswordLength;
		}

		// These keys match the ones newInstance writes; each is null when absent.
		String username = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
		String password = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

		View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);
		ImageView imageView = (ImageView) v.findViewById(R.id.app_logo);
		usernameField = (EditText) v.findViewById(R.id.signup_username_input);
		passwordField = (EditText) v.findViewById(R.id.signup_password_input);
		confirmPasswordField = (EditText) v
				.findViewById(R.id.signup_confirm_password_input);
		emailField = (EditText) v.findViewById(R.id.signup_email_input);
		nameField = (EditText) v.findViewById(R.id.signup_name_input);
		createAccountButton = (Button) v.findViewById(R.id.create_account);

		// Pre-fill the username and password fields
		usernameField.setText(username);
		passwordField.setText(password);

		if (imageView != null && config.logoResId != null) {
			imageView.setImageResource(config.logoResId);
		}

		// In email mode the username field takes the email and the separate email field is hidden,
		// and onClick uses the username text as the email.
		if (config.isEmailLogin()) {
			usernameField.setHint(R.string.auth_email_input_hint);
			usernameField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			if (emailField != null) {
				emailField.setVisibility(View.GONE);
			}
		}

		if (config.createAccountText != null) {
			createAccountButton.setText(config.createAccountText);
		}

		createAccountButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof AuthLoginSuccessListener) {
			signupListener = (AuthLoginSuccessListener) activity;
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
	public void onClick(View v) {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		String confirmPassword = confirmPasswordField.getText().toString();
		String email;
		// The email is null when there is no email field outside email mode, and the name is null
		// when there is no name field; a null value skips its check below.
		if (config.isEmailLogin()) {
			email = usernameField.getText().toString();
		} else {
			if (emailField != null) {
				email = emailField.getText().toString();
			} else {
				email = null;
			}
		}
		String name;
		if (nameField != null) {
			name = nameField.getText().toString();
		} else {
			name = null;
		}

		// Checks run in order and the first failure shows its toast. For example, with the minimum
		// of 6, the password "abc" gives the plural toast for 6 even if the confirmation is empty.
		// On a mismatch the confirmation text is selected so it can be retyped.
		if (username.length() == 0) {
			if (config.isEmailLogin()) {
				showToast(R.string.auth_no_email_toast);
			} else {
				showToast(R.string.auth_no_username_toast);
			}
		} else if (password.length() == 0) {
			showToast(R.string.auth_no_password_toast);
		} else if (password.length() < minPasswordLength) {
			showToast(getResources().getQuantityString(
					R.plurals.auth_password_too_short_toast,
					minPasswordLength, minPasswordLength));
		} else if (confirmPassword.length() == 0) {
			showToast(R.string.auth_reenter_password_toast);
		} else if (!password.equals(confirmPassword)) {
			showToast(R.string.auth_mismatch_confirm_password_toast);
			confirmPasswordField.selectAll();
			confirmPasswordField.requestFocus();
		} else if (email != null && email.length() == 0) {
			showToast(R.string.auth_no_email_toast);
		} else if (name != null && name.length() == 0) {
			showToast(R.string.auth_no_name_toast);
		} else {
			signup(username, password, email, name);
		}

	}

	// Signs up off the UI thread; on success the session is stored and the host is told.
	private void signup(String username, String password, String email, String name) {
		final AuthManager authManager = ((ApplicationContext) getActivity()
				.getApplicationContext()).authManager;
		final LoginRequest request = new LoginRequest();
		// The username is sent as accountName.
		request.accountName = username;
		request.password = password;
		request.email = email;
		request.name = name;
		new BaseAsyncTask() {
			@Override
			protected Object doInBackground() {
				try {
					// A RetrofitError becomes null, so onPostExecute shows "failed".
					return authManager.authService.signup(request);
				} catch (RetrofitError e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				LoginResponse response = (LoginResponse) result;
				if (response != null && "SUCCESS".equals(response.status)) {
					// The token is stored before the host is told, so onLoginSuccess already sees
					// the new session.
					authManager.sessionToken = response.sessionToken;
					signupListener.onLoginSuccess();
				} else {
					showToast(response == null ? "failed" : response.status);
				}
			}
		}.execute();
	}
}
