/*
 * Tests the recharge screens while logged in as NUMBER against the stub server. The recharge menu
 * opens each screen with its money type. The point-card and carrier-card screens check their
 * input, then credit the balance once per card. The dialer balance refreshes when the dialer is
 * shown again, and the Alipay screen loads a payment URL. Helpers fill the card fields, press OK
 * and wait for the expected dialog text.
 */
package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import jc.sanqitongsip.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import talvimex.sip.services.BalanceService;
import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.*;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;

public class RechargeTest extends AppTestBase {

	@Before
	public void logIn() {
		loggedIn(NUMBER);
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void ok(Activity a, String card, String pwd) {
		type(a, R.id.et_card_number, card);
		type(a, R.id.et_card_pwd, pwd);
		a.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * The expected text is built first, then polled, because the request finishes off the main
	 * thread.
	 */
	static void expect(Activity a, int res, Object... args) {
		String s = a.getString(res, args);
		waitFor(() -> s.equals(dialogText()));
	}

	@Test
	public void eachEntryOpensItsScreenWithItsType() {
		ActivityRecharges r = start(ActivityRecharges.class, null);
		int[] ids = { R.id.textView_recharge, R.id.textView_recharge_cmcc, R.id.textView_recharge_unicom, R.id.textView_recharge_telcom, R.id.tv_recharge_alipay };
		// A null type means the extra is not set for that screen.
		String[] types = { null, "SXZ", "UNICOM", "TELECOM", null };
		int[] titles = { R.string.recharge_title, R.string.fun_recharge_cmcc, R.string.fun_recharge_unicom, R.string.fun_recharge_telcom, R.string.alipay_title };
		Class<?>[] cls = { ActivityRecharge.class, ActivityRechargeMobile.class, ActivityRechargeMobile.class, ActivityRechargeMobile.class, ActivityWebAlipay.class };
		for (int i = 0; i < ids.length; i++) {
			r.findViewById(ids[i]).performClick();
			Intent in = shadow(r).getNextStartedActivity();
			assertEquals(cls[i].getName(), in.getComponent().getClassName());
			assertEquals(types[i], in.getStringExtra(ConstValues.DATA_MONEY_TYPE));
			Activity s = start(cls[i].asSubclass(Activity.class), in);
			assertEquals(r.getString(titles[i]), ((TextView) s.findViewById(R.id.sys_title_txt)).getText().toString());
		}
	}

	@Test
	public void pointCardChecksPasswordRaisesBalanceOnceThenFails() {
		ActivityRecharge a = start(ActivityRecharge.class, null);
		assertEquals(NUMBER, ((TextView) a.findViewById(R.id.et_number)).getText().toString());
		// A password of only a space counts as empty and is rejected before any request.
		ok(a, "10000001", " ");
		assertEquals(a.getString(R.string.recharge_card_password_null), dialogText());
		ok(a, "10000001", "111111");
		// The card adds 50 to the starting 100.0.
		expect(a, R.string.recharge_success1, "150.0");
		assertEquals(a.getString(R.string.balance_success, "150.0"), AbstractCallBack.getInstance().getBalance(NUMBER));
		ok(a, "10000001", "111111");
		expect(a, R.string.recharge_fail, "卡号不对");
		// The failed second use leaves the balance at 150.0.
		assertTrue(AbstractCallBack.getInstance().getBalanceOnly(NUMBER).startsWith("150.0|"));
	}

	@Test
	public void carrierCardLengthsFollowTypeAndCardCreditsOnce() {
		Intent in = new Intent().putExtra(ConstValues.DATA_MONEY_TYPE, "SXZ");
		ActivityRechargeMobile a = start(ActivityRechargeMobile.class, in);
		// For SXZ a 16-digit card number with an 18-digit password is rejected locally; only one
		// dialog is shown, so no server answer follows.
		ok(a, "1234567890123456", "123456789012345678");
		waitFor(() -> true);
		assertEquals("卡号位数不对！", dialogText());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		a = start(ActivityRechargeMobile.class, in.putExtra(ConstValues.DATA_MONEY_TYPE, "UNICOM"));
		// UNICOM accepts a 15-digit card number with a 19-digit password and credits 10, taking
		// the balance from 100.0 to 110.0.
		ok(a, "123456789012345", "1234567890123456789");
		expect(a, R.string.recharge_success);
		assertEquals(a.getString(R.string.balance_success, "110.0"), AbstractCallBack.getInstance().getBalance(NUMBER));
		ok(a, "123456789012345", "1234567890123456789");
		expect(a, R.string.recharge_fail, "卡号不对");
	}

	/**
	 * Skips other started services until it reaches BalanceService and fails if there is none. It
	 * then runs the service and waits for the dialer to show money.
	 */
	static void balanceShown(String money) {
		Intent s;
		do {
			s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (s != null && !BalanceService.class.getName().equals(s.getComponent().getClassName()));
		assertNotNull(s);
		Robolectric.buildService(BalanceService.class, s).create().startCommand(0, 1);
		TextView b = (TextView) ActivityDialer.getInstance().findViewById(R.id.tv_balance);
		waitFor(() -> b.getContext().getString(R.string.balance_success, money).equals(b.getText().toString()));
	}

	@Test
	public void dialerBalanceFollowsRechargeWhenShownAgain() {
		TabHomeActivity home = start(TabHomeActivity.class, null);
		balanceShown("100.0");
		home.selectRechargesTab();
		ActivityRecharge a = start(ActivityRecharge.class, null);
		ok(a, "10000001", "111111");
		expect(a, R.string.recharge_success1, "150.0");
		// Going back to the dialer tab starts BalanceService again, so the new 150.0 appears.
		home.selectDialerTab();
		balanceShown("150.0");
	}

	@Test
	public void alipayLoadsUrlWithNumberAndAmount() {
		ActivityWebAlipay a = start(ActivityWebAlipay.class, null);
		WebView w = (WebView) a.findViewById(R.id.webview);
		a.findViewById(R.id.btn_ok).performClick();
		// With no amount nothing is loaded; with 30 the URL under the main URL carries
		// subject=NUMBER and total_fee=30.
		assertNull(shadowOf(w).getLastLoadedUrl());
		type(a, R.id.et_amount, "30");
		a.findViewById(R.id.btn_ok).performClick();
		assertTrue(shadowOf(w).getLastLoadedUrl().startsWith("http://config.example:8090/alipay/alipayto.jsp?subject=" + NUMBER + "&total_fee=30&"));
	}
}
