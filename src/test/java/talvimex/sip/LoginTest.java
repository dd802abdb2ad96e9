/*
 * Runs login, registration, password change and logout through their activities, checking the
 * latest dialog's text and the preferences written. next checks the class of the last started
 * activity and builds it from that intent. ok presses the OK button of the latest dialog, which
 * closes a message before the flow goes on.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import jc.sanqitongsip.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.*;

public class LoginTest extends AppTestBase {

	/**
	 * Building from the started intent keeps its extras.
	 */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadow(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void loginFillsTabsAndWrongPasswordStays() {
		TabHomeActivity home = launch();
		// req is kept so the login result can later be delivered back to home.
		Intent req = shadow(home).peekNextStartedActivityForResult().intent;
		ActivityLogin l = login(home, NUMBER, "000000");
		// A wrong password keeps the login screen open and does not set
		// first_launch_suceeded_once_key.
		assertFalse(l.isFinishing());
		assertEquals(l.getString(R.string.login_fail, "密码错误"), dialogText());
		assertFalse(prefs().getPreferenceBooleanValue("first_launch_suceeded_once_key"));
		ok();
		type(l, R.id.et_pwd, PWD);
		l.findViewById(R.id.btn_ok).performClick();
		waitFor(l::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
		// The test hands RESULT_OK to home itself; home then builds four tabs, selects the dialer
		// and has the credentials saved.
		shadow(home).receiveResult(req, Activity.RESULT_OK, null);
		assertEquals(4, home.getTabWidget().getTabCount());
		assertEquals(TabHomeActivity.DIALER_TAB, home.getTabHost().getCurrentTabTag());
		assertNotNull(ActivityDialer.getInstance());
		assertEquals(NUMBER, prefs().getPhoneNumber());
		assertEquals(PWD, prefs().getPassword());
	}

	@Test
	public void registerChecksConfirmationAndFillsLoginFields() {
		ActivityLogin l = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		l.findViewById(R.id.btn_register).performClick();
		ActivityRegister r = next(l, ActivityRegister.class);
		type(r, R.id.et_number, "13700137000");
		type(r, R.id.et_pwd, "654321");
		r.findViewById(R.id.btn_ok).performClick();
		// The agreement check comes before the password confirmation, so with cb_xieyi unchecked
		// its message shows first.
		assertEquals("勾选“同意购买协议”才能注册！", dialogText());
		((CheckBox) r.findViewById(R.id.cb_xieyi)).setChecked(true);
		type(r, R.id.et_pwd_cfm, "654329");
		r.findViewById(R.id.btn_ok).performClick();
		assertEquals(r.getString(R.string.register_pwd_not_same), dialogText());
		ok();
		type(r, R.id.et_pwd_cfm, "654321");
		r.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> dialogText().contains("注册成功"));
		ok();
		// Idling the main looper runs the queued work after OK on the success dialog; register
		// then finishes and the login fields hold the new account.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(r.isFinishing());
		assertEquals("13700137000", text(l, R.id.et_number));
		assertEquals("654321", text(l, R.id.et_pwd));
		r.findViewById(R.id.tv_xieyi).performClick();
		assertEquals("同意购买协议", text(next(r, ActivityWebView.class), R.id.sys_title_txt));
	}

	@Test
	public void changePasswordFromMoreTab() {
		loggedIn(NUMBER);
		TabHomeActivity home = launch();
		home.getTabHost().setCurrentTab(3);
		ActivityMoreSettings.getInstance().findViewById(R.id.tv_change_pwd).performClick();
		ActivityChangePwd c = next(home, ActivityChangePwd.class);
		assertEquals(NUMBER, text(c, R.id.change_pwd_user_edit));
		type(c, R.id.change_pwd_new_edit, "654321");
		type(c, R.id.change_pwd_new_cfm_edit, "654321");
		// Counting dialogs shows that exactly one new dialog, about the missing old password,
		// appears.
		int shown = ShadowDialog.getShownDialogs().size();
		c.findViewById(R.id.btn_ok).performClick();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertEquals(c.getString(R.string.change_pwd_old_null), dialogText());
		type(c, R.id.change_pwd_old_edit, PWD);
		c.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> dialogText().equals(c.getString(R.string.change_pwd_success)));
		assertEquals("654321", prefs().getPassword());
	}

	@Test
	public void logoutOpensLoginWhoseBackExits() {
		loggedIn(NUMBER);
		TabHomeActivity home = launch();
		// Logout clears first_launch_suceeded_once_key and starts login for a result, with the
		// number filled in.
		shadow(home).clickMenuItem(R.id.menu_logout);
		assertFalse(prefs().getPreferenceBooleanValue("first_launch_suceeded_once_key"));
		Intent req = shadow(home).getNextStartedActivityForResult().intent;
		assertEquals(ActivityLogin.class.getName(), req.getComponent().getClassName());
		ActivityLogin l = Robolectric.buildActivity(ActivityLogin.class, req).setup().get();
		assertEquals(NUMBER, text(l, R.id.et_number));
		// Back on the login screen does not finish home by itself; home finishes only once that
		// result is delivered.
		l.onBackPressed();
		assertFalse(home.isFinishing());
		shadow(home).receiveResult(req, shadowOf(l).getResultCode(), null);
		assertTrue(home.isFinishing());
	}
}
