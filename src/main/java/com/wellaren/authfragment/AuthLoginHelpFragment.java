/*
 * Asks for an email address and sends it in the background to the auth service's resetPassword. A
 * "SUCCESS" reply switches the screen to its sent state. The one submit button does two jobs,
 * chosen by emailSent: before success it checks the field and sends, and after success it calls
 * the host's onLoginHelpSent. onAttach requires the host to implement AuthLoadingListener and
 * AuthLoginHelpListener.
 */
package com.wellaren.authfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoadingListener;
import com.free.iptv.dailyy.updates.R;
import com.wellaren.auth.AuthManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.model.auth.LoginResponse;
import com.wellaren.task.BaseAsyncTask;

import retrofit.RetrofitError;

/*
 * The login help screen which asks the user for an email address.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements
		View.OnClickListener {
	private AuthConfig config;

	private TextView instructionsText;
	private EditText emailInput;
	private Button submitButton;

	private AuthLoginHelpListener helpListener;

	/**
	 * Set true only by a successful reply; from then on a submit click returns to the host instead
	 * of sending again.
	 */
	private boolean emailSent = false;

	public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
		AuthLoginHelpFragment loginHelpFragment = new AuthLoginHelpFragment();
		loginHelpFragment.setArguments(configOptions);

		return loginHelpFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		config = AuthConfig.fromArguments(getArguments(), getActivity());

		View v = inflater.inflate(R.layout.auth_login_help_fragment, parent,
				false);
		ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
		instructionsText = (TextView) v
				.findViewById(R.id.login_help_instructions);
		emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
		submitButton = (Button) v.findViewById(R.id.login_help_submit);

		if (appLogo != null && config.logoResId != null) {
			appLogo.setImageResource(config.logoResId);
		}

		// The fragment itself handles the click in onClick.
		submitButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Both host interfaces are checked in order, and the first one missing throws.
		if (activity instanceof AuthLoadingListener) {
			loadingListener = (AuthLoadingListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoadingListener");
		}

		if (activity instanceof AuthLoginHelpListener) {
			helpListener = (AuthLoginHelpListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginHelpListener");
		}
	}

	@Override
	public void onClick(View v) {
		if (!emailSent) {
			// An empty email shows a toast and sends nothing.
			if (emailInput.getText().toString().length() == 0) {
				showToast(R.string.auth_no_email_toast);
			} else {
				sendInstructions();
			}
		} else {
			helpListener.onLoginHelpSent();
		}
	}

	// Asks the auth service off the UI thread to mail the instructions to the typed email.
	private void sendInstructions() {
		final AuthManager authManager = ((ApplicationContext) getActivity()
				.getApplicationContext()).authManager;
		final LoginRequest request = new LoginRequest();
		request.email = emailInput.getText().toString();
		new BaseAsyncTask() {
			@Override
			protected Object doInBackground() {
				try {
					// A RetrofitError becomes null, so onPostExecute shows "failed" and the task
					// does not crash in the background.
					return authManager.authService.resetPassword(request);
				} catch (RetrofitError e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				LoginResponse response = (LoginResponse) result;
				// Success hides the email field and relabels the button. A failure shows the
				// server status or "failed" and leaves emailSent false, so the user can try again.
				if (response != null && "SUCCESS".equals(response.status)) {
					emailSent = true;
					instructionsText.setText(R.string.auth_login_help_email_sent);
					emailInput.setVisibility(View.GONE);
					submitButton.setText(R.string.auth_login_help_login_again_button_label);
				} else {
					showToast(response == null ? "failed" : response.status);
				}
			}
		}.execute();
	}

	public interface AuthLoginHelpListener {
		void onLoginHelpSent();
	}
}
