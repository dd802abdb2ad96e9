/*
 * Runs the call flow through activities under Robolectric. ActivityWaiting places a callback call
 * for the number in its intent. An outgoing-call broadcast is taken over and opens
 * ActivityChooser, and TabHomeActivity hosts the dialer. The tests check the calls the stub server
 * records, the call log row written, the CallStatusReceiver.bListen flag, and the preferences
 * toggled from the chooser and the More tab. Helpers block in waitFor until background results
 * appear.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import jc.sanqitongsip.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stubserver.StubServer;
import talvimex.sip.services.BalanceService;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.ActivityChooser;
import talvimex.sip.ui.ActivityDialer;
import talvimex.sip.ui.ActivityMoreSettings;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.ConstValues;

public class CallTest extends AppTestBase {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the waiting screen and blocks until its status text is no longer the "calling"
	 * string, that is, until the server has answered.
	 */
	static ActivityWaiting call(String number) {
		ActivityWaiting w = Robolectric.buildActivity(ActivityWaiting.class,
				new Intent().putExtra(ConstValues.DATA_CONTACT_NUMBER, number)).setup().get();
		waitFor(() -> !w.tvStatus.getText().toString().equals(app().getString(R.string.waiting_calling)));
		return w;
	}

	@Test
	public void callbackFollowsPrefixRulesAndServerAnswers() {
		loggedIn(NUMBER);
		// Resetting bListen lets the later assert prove that the successful call set it.
		CallStatusReceiver.bListen = false;
		// Area code 010 is added to some short local numbers below.
		prefs().setPreferenceStringValue("PREF_AREA_CODE_KEY", "010");
		prefs().setPreferenceBooleanValue("integrate_with_native_calllogs", true);
		// The dashes are stripped for the server, but the call log row keeps the number exactly as
		// entered.
		ActivityWaiting w = call("138-0013-8001");
		assertEquals(app().getString(R.string.call_success), w.tvStatus.getText().toString());
		assertTrue(CallStatusReceiver.bListen);
		ShadowContentResolver.InsertStatement row = shadowOf(app().getContentResolver()).getInsertStatements().get(0);
		assertEquals(CallLog.Calls.CONTENT_URI, row.getUri());
		assertEquals("138-0013-8001", row.getContentValues().getAsString(CallLog.Calls.NUMBER));
		// Type 2 is CallLog.Calls.OUTGOING_TYPE.
		assertEquals(2, (int) row.getContentValues().getAsInteger(CallLog.Calls.TYPE));
		call("12345678");
		call("123456789");
		prefs().setPreferenceBooleanValue("pref_tc_key", true);
		call("13800138001");
		call("123456");
		call("12345");
		// The digit after '>' is 4 until pref_tc_key is set, and 0 afterwards. 8- and 6-digit
		// numbers gain the 010 prefix; 9- and 5-digit numbers and mobile numbers are sent
		// unchanged.
		assertEquals(java.util.Arrays.asList(NUMBER + ">413800138001", NUMBER + ">401012345678", NUMBER + ">4123456789",
				NUMBER + ">013800138001", NUMBER + ">010123456", NUMBER + ">012345"), StubServer.calls);
		// This account has no balance, so the call fails with the server's message and bListen
		// stays false.
		loggedIn("13900139000");
		CallStatusReceiver.bListen = false;
		w = call("13800138001");
		assertEquals(app().getString(R.string.call_fail, "余额不足"), w.tvStatus.getText().toString());
		assertFalse(CallStatusReceiver.bListen);
	}

	@Test
	public void ringingWhileListeningClosesWaiting() {
		loggedIn(NUMBER);
		ActivityWaiting w = call("13800138001");
		Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// IDLE leaves the waiting screen open and listening. The RINGING broadcast that follows
		// stops listening and finishes the screen.
		app().sendBroadcast(i.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		waitFor(() -> CallStatusReceiver.bListen && !w.isFinishing());
		app().sendBroadcast(i.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		waitFor(() -> !CallStatusReceiver.bListen && w.isFinishing());
	}

	@Test
	public void dialerShowsNumberAndBalance() {
		loggedIn(NUMBER);
		ActivityDialer d = Robolectric.buildActivity(ActivityDialer.class).setup().get();
		assertEquals(NUMBER, ((TextView) d.findViewById(R.id.sys_title_txt)).getText().toString());
		Intent s = shadowOf(app()).getNextStartedService();
		assertEquals(BalanceService.class.getName(), s.getComponent().getClassName());
		// The dialer only starts BalanceService; the test creates and runs it here, then waits for
		// the balance text.
		Robolectric.buildService(BalanceService.class, s).create().startCommand(0, 1);
		TextView b = (TextView) d.findViewById(R.id.tv_balance);
		waitFor(() -> app().getString(R.string.balance_success, "100.0").equals(b.getText().toString()));
	}

	/**
	 * Sends an ordered NEW_OUTGOING_CALL broadcast with number as the initial result data, and
	 * returns the result data once all receivers have run. The "unset" value separates "not
	 * finished yet" from the null left when the app takes over the call.
	 */
	static String outgoing(String number) {
		String[] res = { "unset" };
		app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				res[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		waitFor(() -> !"unset".equals(res[0]));
		return res[0];
	}

	@Test
	public void outgoingCallIsTakenOverOnlyWhenEnabled() {
		loggedIn(NUMBER);
		// Interception is on after login, so the number is cleared and the chooser receives it
		// without +86 and dashes.
		assertNull(outgoing("+86 138-0013-8001"));
		Intent c = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActivityChooser.class.getName(), c.getComponent().getClassName());
		assertEquals("13800138001", c.getStringExtra(ConstValues.ACTION_JCSIP_CALL_DATA));
		// With pre_is_enable false the number passes through unchanged and no activity starts.
		prefs().setPreferenceBooleanValue("pre_is_enable", false);
		assertEquals("+86 138-0013-8001", outgoing("+86 138-0013-8001"));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	static ActivityChooser chooser() {
		return Robolectric.buildActivity(ActivityChooser.class,
				new Intent().putExtra(ConstValues.ACTION_JCSIP_CALL_DATA, "13800138001")).setup().get();
	}

	@Test
	public void chooserRowsAndToggles() {
		loggedIn(NUMBER);
		ActivityChooser a = chooser();
		((ListView) a.findViewById(R.id.customItemList)).performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityWaiting.class.getName(), i.getComponent().getClassName());
		assertEquals("13800138001", i.getStringExtra(ConstValues.DATA_CONTACT_NUMBER));
		assertTrue(a.isFinishing());
		a = chooser();
		((ListView) a.findViewById(R.id.customItemList)).performItemClick(null, 1, 1);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:13800138001", i.getDataString());
		a = chooser();
		// Each settings row flips its preference: interception turns off and pref_tc_key turns on.
		a.findViewById(R.id.layout_settings_intercept).performClick();
		a.findViewById(R.id.layout_settings_tc).performClick();
		assertFalse(prefs().getPreferenceBooleanValue("pre_is_enable"));
		assertTrue(prefs().getPreferenceBooleanValue("pref_tc_key"));
	}

	@Test
	public void numberToDialAndPadToggleOnDialerTab() {
		loggedIn(NUMBER);
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		home.selectRechargesTab();
		// Setting a number while another tab is shown switches back to the dialer tab and fills
		// its address field.
		TabHomeActivity.setNumberToDial("10086");
		assertEquals(TabHomeActivity.DIALER_TAB, home.getTabHost().getCurrentTabTag());
		assertEquals("10086", ActivityDialer.getInstance().getAddress().getText().toString());
		View pad = ActivityDialer.getInstance().findViewById(R.id.Dialer), tab = home.getTabWidget().getChildAt(0);
		// Clicking the dialer tab while it is already selected toggles the keypad between hidden
		// and shown.
		tab.performClick();
		assertEquals(View.GONE, pad.getVisibility());
		tab.performClick();
		assertEquals(View.VISIBLE, pad.getVisibility());
	}

	@Test
	public void returningToDialerTabLeavesPadShownAndMarksTheSelectedTab() {
		loggedIn(NUMBER);
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		home.selectRechargesTab();
		// The selected tab's background is bg_color; unselected tabs have no background.
		int selected = home.getColor(R.color.bg_color);
		assertEquals(selected, ((ColorDrawable) home.getTabWidget().getChildAt(2).getBackground()).getColor());
		// Coming back to the dialer from another tab shows the keypad instead of toggling it.
		home.getTabWidget().getChildAt(0).performClick();
		assertEquals(TabHomeActivity.DIALER_TAB, home.getTabHost().getCurrentTabTag());
		assertEquals(View.VISIBLE, ActivityDialer.getInstance().findViewById(R.id.Dialer).getVisibility());
		assertEquals(selected, ((ColorDrawable) home.getTabWidget().getChildAt(0).getBackground()).getColor());
		assertNull(home.getTabWidget().getChildAt(2).getBackground());
	}

	@Test
	public void interceptionOffInChooserOnAgainFromMoreTab() {
		loggedIn(NUMBER);
		// Turning interception off in the chooser is saved, so the next outgoing call passes
		// through; the More tab checkbox reads the same preference and turns it back on.
		chooser().findViewById(R.id.layout_settings_intercept).performClick();
		assertEquals("13800138001", outgoing("13800138001"));
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		home.getTabHost().setCurrentTab(3);
		CheckBox cb = (CheckBox) ActivityMoreSettings.getInstance().findViewById(R.id.cb_intercept);
		assertFalse(cb.isChecked());
		cb.performClick();
		assertNull(outgoing("13800138001"));
		assertEquals(ActivityChooser.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
