/*
 * Robolectric tests of the app's SIP switch and calling. Each test clears the stub service's
 * recorded calls and starts logged in. The first test checks the state with SIP off: no account
 * row, a hidden settings menu and a refused SIP call. It then ticks the More tab's checkbox and
 * checks that each later start of TabHomeActivity leaves exactly one account row holding the
 * current password. The second test binds the stub SipService and checks that a dialed number
 * reaches makeCall and that logout broadcasts the unregister action.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.csipsimple.service.SipService;
import com.csipsimple.ui.prefs.PrefsMy;

import java.util.Arrays;

import jc.sanqitongsip.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import talvimex.sip.api.SipProfile;
import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.ActivityDialer;
import talvimex.sip.ui.ActivityMoreSettings;
import talvimex.sip.ui.TabHomeActivity;

public class SipTest extends AppTestBase {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// calls is a static list that outlives each test, so it is emptied before the test runs.
		SipService.calls.clear();
		loggedIn(NUMBER);
	}

	String rows() {
		Cursor c = app.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "acc_id", "data" }, null, null, null);
		String s = "";
		while (c.moveToNext()) s += c.getString(0) + "|" + c.getString(1) + ";";
		c.close();
		return s;
	}

	/**
	 * Builds a new RoboMenu and lets the activity fill it, so the result reflects the activity's
	 * current state rather than an earlier menu.
	 */
	static boolean settingsShown(TabHomeActivity home) {
		RoboMenu m = new RoboMenu(home);
		home.onCreateOptionsMenu(m);
		return m.findItem(R.id.menu_settings).isVisible();
	}

	/**
	 * Unlike launch(), this builds TabHomeActivity with no intent from ActivityLauncher.
	 */
	static TabHomeActivity start() {
		return Robolectric.buildActivity(TabHomeActivity.class).setup().get();
	}

	// SIP off: no account, no settings menu, no SIP call; after the More tab's box each start stores the account in one row
	@Test
	public void sipCheckBoxThenEachStartStoresAccount() {
		TabHomeActivity home = launch();
		assertEquals("", rows());
		assertFalse(settingsShown(home));
		ActivityDialer.getInstance().sipCall();
		assertEquals("SIP服务未启动！", ShadowToast.getTextOfLatestToast());
		home.getTabHost().setCurrentTabByTag(TabHomeActivity.PARAM_TAB);
		ActivityMoreSettings.getInstance().findViewById(R.id.cb_use_sip).performClick();
		// Domain and port are the ones the stub server's ip.php answer returns: config.example and
		// 5060.
		String acc = "<sip:" + NUMBER + "@config.example:5060>|";
		home = start();
		assertEquals(acc + PWD + ";", rows());
		assertEquals("245", prefs().getPreferenceStringValue("codec_nb_g729/8000/1"));
		prefs().setPreferenceStringValue("pref_passwd_key", "654321");
		// After the password change, rows still shows a single row, now with 654321, so this start
		// updates the stored account instead of adding a second one.
		home = start();
		assertEquals(acc + "654321;", rows());
		assertTrue(settingsShown(home));
		shadow(home).clickMenuItem(R.id.menu_settings);
		assertEquals(PrefsMy.class.getName(), shadow(home).getNextStartedActivity().getComponent().getClassName());
		// No binder was registered in this test, so nothing can reach makeCall.
		assertTrue(SipService.calls.isEmpty());
	}

	// SIP on and bound: the dialer's number goes to makeCall with the account id; logging out unregisters
	@Test
	public void sipCallGoesToBoundServiceAndLogoutUnregisters() {
		prefs().setPreferenceBooleanValue("PREF_USE_SIP_KEY", true);
		// Robolectric connects bindService only for an intent it has been given, so the service
		// intent with the app's package is mapped here to the stub's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("sanqitongcall.sip.service.SipService").setPackage(app.getPackageName()),
				new ComponentName(app, SipService.class), new SipService().onBind(null));
		TabHomeActivity home = start();
		// The binding is delivered through the main looper, so the test waits for home.service to
		// be set.
		waitFor(() -> home.service != null);
		ActivityDialer.getInstance().getAddress().setText("13900139000");
		ActivityDialer.getInstance().sipCall();
		// The entry has the form number/accountId; the account id passed here is 1.
		assertEquals(Arrays.asList("13900139000/1"), SipService.calls);
		String unreg = "sanqitongcall.sip.service.ACTION_OUTGOING_UNREGISTER";
		// The test first checks that no unregister broadcast exists yet, so the later check proves
		// that logout sent it.
		assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> unreg.equals(i.getAction())));
		shadow(home).clickMenuItem(R.id.menu_logout);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> unreg.equals(i.getAction())));
	}
}
