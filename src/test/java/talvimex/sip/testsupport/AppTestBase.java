/*
 * Base for the app's Robolectric tests. The @Config shadows let the tab screens run. Before each
 * test it starts the stub server and clears the static instances of AbstractCallBack and
 * ActivityLogin, and after each test it stops the server. Its helpers store a logged-in state in
 * preferences, run the main looper until a condition holds, and drive ActivityLauncher,
 * TabHomeActivity and ActivityLogin the way the system would pass intents and results between
 * them.
 */
package talvimex.sip.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import jc.sanqitongsip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** Starts the stub server for each test and drives the app's screens as the system would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabShadows.RealParentActivity.class, RealTabShadows.RealActivityGroup.class,
		RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class, RealTabShadows.RealTabSpec.class,
		RealTabShadows.NoSdkSandboxActivities.class })
public abstract class AppTestBase {
	public static final String NUMBER = "13800138000", PWD = "123456";

	@Before
	public void startServer() {
		// start() first stops any running server and reloads its data files, so each test begins
		// with fresh accounts, balances and version.
		StubServer.start();
		// Static fields outlive each test's Application, so these instances are set back to null
		// before every test.
		ReflectionHelpers.setStaticField(AbstractCallBack.class, "instance", null);
		ReflectionHelpers.setStaticField(ActivityLogin.class, "instance", null);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	public static CallBackPreferencesWrapper prefs() {
		return CallBackPreferencesWrapper.getInstance();
	}

	// Stores the number, PWD and the first-launch flag, so the next launch starts as if a login
	// had already succeeded.
	public static void loggedIn(String number) {
		prefs().setPreferenceStringValue("pref_number_key", number);
		prefs().setPreferenceStringValue("pref_passwd_key", PWD);
		prefs().setPreferenceBooleanValue("first_launch_suceeded_once_key", true);
	}

	/** Runs the main looper until cond holds: worker threads post their results to it. */
	public static void waitFor(BooleanSupplier cond) {
		// Checks the condition at most 400 times with a 20 ms sleep between tries, about 8 seconds
		// in all. Idling runs whatever worker threads have posted to the main looper so far.
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle and check, so a condition that became true during the final sleep still
		// passes; otherwise the assert fails with no message.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cond.getAsBoolean());
	}

	/** ShadowActivity of any activity; shadowOf(TabActivity) would ask for Robolectric's own TabActivity shadow. */
	public static ShadowActivity shadow(Activity a) {
		return shadowOf(a);
	}

	public static String dialogText() {
		// Throws NullPointerException when no dialog has been shown.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** ActivityLauncher until it opens TabHomeActivity, which is then started with that intent. */
	public static TabHomeActivity launch() {
		ActivityLauncher launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
		// The launcher may open home only after work on other threads, so the test waits until a
		// start request appears.
		waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
		Intent home = shadowOf(launcher).getNextStartedActivity();
		// Home is built with the launcher's own intent, so its extras reach TabHomeActivity.
		return Robolectric.buildActivity(TabHomeActivity.class, home).setup().get();
	}

	/** The login screen that home asked for, filled in and sent; its result goes back to home. */
	public static ActivityLogin login(TabHomeActivity home, String number, String pwd) {
		// Takes the next startActivityForResult request from home; it has to be the one for
		// ActivityLogin.
		Intent intent = shadow(home).getNextStartedActivityForResult().intent;
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, intent).setup().get();
		type(login, R.id.et_number, number);
		type(login, R.id.et_pwd, pwd);
		login.findViewById(R.id.btn_ok).performClick();
		// Waits for either outcome: success finishes the login screen, and a failure shows a
		// dialog with an OK button.
		waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).isShown());
		if (login.isFinishing()) {
			// Robolectric does not hand results back by itself, so the login's result code and
			// intent are given to home as the answer to its request.
			shadow(home).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		}
		return login;
	}
}
