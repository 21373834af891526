/*
 * Drives AuthSignupActivity under Robolectric against an AuthServer bound to the app's
 * auth_service_url. The server starts once and is shared by every test, so accounts created by one
 * test persist, and each test uses its own usernames. Helpers type into fields, click and idle the
 * main looper. To wait for AsyncTasks, a helper awaits their background work through
 * AsyncTask.SERIAL_EXECUTOR, and idling the looper afterwards runs onPostExecute.
 */
package com.wellaren.authfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.free.iptv.dailyy.updates.R;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.auth.AuthManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.auth.LoginRequest;
import com.wellaren.server.AuthServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthSignupActivityTest {
	/**
	 * Static so that the port is bound only once for the whole class; it is stopped in the
	 * AfterClass method.
	 */
	private static AuthServer server;
	private AuthManager authManager;
	private ActivityController<AuthSignupActivity> controller;
	private Activity activity;

	@Before
	public void startServer() throws Exception {
		// Read again in every test, because Robolectric gives each test a fresh application, so
		// authManager and its sessionToken start out new.
		authManager = ((ApplicationContext) RuntimeEnvironment.getApplication()).authManager;
		if (server == null) {
			server = new AuthServer(RuntimeEnvironment.getApplication().getString(R.string.auth_service_url));
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void destroyActivity() {
		// Assumes the test called launch; tests that destroy early relaunch so that this call has
		// a live controller.
		controller.pause().stop().destroy();
	}

	private void launch(Intent intent) {
		// setup() drives the activity through create, start and resume to visible, so the login
		// fragment's views exist before findViewById runs.
		controller = Robolectric.buildActivity(AuthSignupActivity.class, intent).setup();
		activity = controller.get();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs the work the click posted, such as fragment transactions and toasts, before
		// any assertion looks at it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickAndWait(int id) throws Exception {
		click(id);
		waitForTasks();
	}

	// Waits for the AsyncTasks started so far, then runs their onPostExecute.
	private void waitForTasks() throws Exception {
		waitForBackground();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Waits for the background work of the AsyncTasks started so far; onPostExecute stays queued.
	private void waitForBackground() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so this empty task
		// finishes only after the background work of every task queued before it. Tasks must
		// therefore have been started with the default execute(). After 10 seconds, get throws
		// TimeoutException and the test fails.
		FutureTask<Void> done = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(10, TimeUnit.SECONDS);
	}

	private void signUp(String name, String password, String email) {
		LoginRequest request = new LoginRequest();
		request.accountName = name;
		request.password = password;
		request.email = email;
		// Creates the account directly on the test thread, bypassing the UI; a name that is
		// already taken fails the test here.
		assertEquals("SUCCESS", authManager.authService.signup(request).status);
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void startShowsLoginScreenAsConfigured() {
		launch(new Intent());
		// With no extras the activity's default enables login and Google, so the Facebook and
		// Twitter buttons, never enabled, are hidden.
		for (int id : new int[] {R.id.login_username_input, R.id.login_password_input, R.id.auth_login_button,
				R.id.auth_signup_button, R.id.auth_login_help, R.id.google_login}) {
			assertEquals(View.VISIBLE, visibility(id));
		}
		assertEquals(View.GONE, visibility(R.id.facebook_login));
		assertEquals(View.GONE, visibility(R.id.twitter_login));
		// Destroyed early so that a second activity can be launched with explicit options.
		destroyActivity();

		AuthConfig config = new AuthConfig();
		config.loginEnabled = true;
		config.facebookEnabled = true;
		config.facebookButtonText = "FB";
		config.twitterEnabled = true;
		config.twitterButtonText = "TW";
		config.emailLogin = true;
		config.logoResId = android.R.drawable.star_on;
		launch(new Intent().putExtras(config.toBundle()));
		assertEquals("FB", ((TextView) activity.findViewById(R.id.facebook_login)).getText().toString());
		assertEquals("TW", ((TextView) activity.findViewById(R.id.twitter_login)).getText().toString());
		assertEquals(View.GONE, visibility(R.id.google_login));
		// Because emailLogin is true, the username field asks for an email.
		assertEquals("Email", ((TextView) activity.findViewById(R.id.login_username_input)).getHint().toString());
	}

	@Test
	public void loginWithPassword() throws Exception {
		signUp("paula", "secret1", "paula@example.com");
		launch(new Intent());
		type(R.id.login_username_input, "paula");
		type(R.id.login_password_input, "wrong");
		clickAndWait(R.id.auth_login_button);
		// The server's reason for the wrong password reaches the user as a toast, and the activity
		// stays open.
		assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The username field still holds "paula" from the first attempt.
		type(R.id.login_password_input, "secret1");
		clickAndWait(R.id.auth_login_button);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNotNull(authManager.sessionToken);
	}

	@Test
	public void loginWithEmptyFieldsShowsToasts() {
		launch(new Intent());
		// Plain click with no wait, because the empty-field checks toast before any request
		// starts.
		click(R.id.auth_login_button);
		assertEquals("Please enter a username", ShadowToast.getTextOfLatestToast());
		type(R.id.login_username_input, "paula");
		click(R.id.auth_login_button);
		assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
	}

	private void fillSignup(String username, String password, String confirm, String email, String name) {
		type(R.id.signup_username_input, username);
		type(R.id.signup_password_input, password);
		type(R.id.signup_confirm_password_input, confirm);
		type(R.id.signup_email_input, email);
		type(R.id.signup_name_input, name);
	}

	@Test
	public void signupCreatesAccount() throws Exception {
		launch(new Intent());
		click(R.id.auth_signup_button);
		fillSignup("sam", "secret1", "secret1", "sam@example.com", "Sam");
		clickAndWait(R.id.create_account);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNotNull(authManager.sessionToken);

		LoginRequest login = new LoginRequest();
		login.accountName = "sam";
		login.password = "secret1";
		// The account created through the signup screen is stored on the server, so the same
		// credentials now log in.
		assertEquals("SUCCESS", authManager.authService.login(login).status);
	}

	@Test
	public void signupChecksShowToasts() throws Exception {
		signUp("taken", "secret1", "taken@example.com");
		launch(new Intent());
		click(R.id.auth_signup_button);
		// "abc" has 3 characters, below 6, so the length check fires first. Each fillSignup
		// overwrites all five fields, and the following steps pass one check at a time in the
		// order length, match, email, name, server.
		fillSignup("taken", "abc", "", "t@example.com", "T");
		click(R.id.create_account);
		assertEquals("Password must be at least 6 characters long", ShadowToast.getTextOfLatestToast());

		fillSignup("taken", "secret1", "secret2", "t@example.com", "T");
		click(R.id.create_account);
		assertEquals("Passwords don't match", ShadowToast.getTextOfLatestToast());
		EditText confirm = (EditText) activity.findViewById(R.id.signup_confirm_password_input);
		// "secret2" has 7 characters, so the selection 0 to 7 covers the whole confirmation text,
		// and focus returns to that field.
		assertEquals(0, confirm.getSelectionStart());
		assertEquals(7, confirm.getSelectionEnd());
		assertTrue(confirm.isFocused());

		fillSignup("taken", "secret1", "secret1", "", "T");
		click(R.id.create_account);
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

		fillSignup("taken", "secret1", "secret1", "t@example.com", "");
		click(R.id.create_account);
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());

		fillSignup("taken", "secret1", "secret1", "t@example.com", "T");
		clickAndWait(R.id.create_account);
		// The server refuses because "taken" was signed up at the start of this test.
		assertEquals("Username taken is already taken", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void loginHelpSendsInstructions() throws Exception {
		signUp("helen", "secret1", "helen@example.com");
		launch(new Intent());
		click(R.id.auth_login_help);
		type(R.id.login_help_email_input, "helen@example.com");
		clickAndWait(R.id.login_help_submit);
		assertEquals("Instructions have been sent to your email.",
				((TextView) activity.findViewById(R.id.login_help_instructions)).getText().toString());
		assertEquals(View.GONE, visibility(R.id.login_help_email_input));

		// A second press of the same button leads back to the login screen.
		click(R.id.login_help_submit);
		assertEquals(View.VISIBLE, visibility(R.id.login_username_input));
	}

	@Test
	public void loginHelpRefusesEmptyOrUnknownEmail() throws Exception {
		launch(new Intent());
		click(R.id.auth_login_help);
		click(R.id.login_help_submit);
		assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

		type(R.id.login_help_email_input, "nobody@example.com");
		clickAndWait(R.id.login_help_submit);
		// The server's reason for an unknown email is shown, and the form stays visible for
		// another try.
		assertEquals("No account has the email nobody@example.com", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, visibility(R.id.login_help_email_input));
	}

	@Test
	public void googleLoginWithDeviceAccount() throws Exception {
		// Adds a "com.google" account to Robolectric's AccountManager, which the Google sign-in
		// code finds on connect.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("gina@gmail.com", "com.google"));
		launch(new Intent());
		clickAndWait(R.id.google_login);
		// The Google path toasts the server's status, here "SUCCESS".
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertNotNull(authManager.sessionToken);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void googleLoginEndingAfterLeavingKeepsSession() throws Exception {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("lea@gmail.com", "com.google"));
		launch(new Intent());
		click(R.id.google_login);
		// Only the background half is awaited, so onPostExecute is still queued when the activity
		// is destroyed. Idling afterwards runs it with no activity, and the toast and session
		// token must still appear.
		waitForBackground();
		destroyActivity();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertNotNull(authManager.sessionToken);
		// Relaunched so that the After method has a live controller to tear down.
		launch(new Intent());
	}

	@Test
	public void googleLoginResolvesMissingAccount() throws Exception {
		launch(new Intent());
		click(R.id.google_login);
		// With no account, the connection fails, and its resolution is started for a result with
		// request code 0.
		assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertNull(authManager.sessionToken);

		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("gus@gmail.com", "com.google"));
		// Delivers request code 0 with RESULT_OK once an account exists, so sign-in is retried and
		// can now succeed.
		shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
		waitForTasks();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
