/*
 * Calls AbstractCallBack directly against the stub server. Each method returns a message string
 * built from resources, with the server's error text filled in on failure. Within one test the
 * calls rely on server state changed by earlier calls: a registered account, a changed password or
 * a card already used.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import jc.sanqitongsip.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.utils.AbstractCallBack;

public class CallBackTest extends AppTestBase {
	final Context c = RuntimeEnvironment.getApplication();

	AbstractCallBack cb() {
		return AbstractCallBack.getInstance();
	}

	@Test
	public void loginRegisterAndChangePassword() {
		// n is not registered yet, so the first register succeeds and the second shows the
		// duplicate-user error.
		String ok = c.getString(R.string.login_success), n = "13700137000";
		assertEquals(ok, cb().login(NUMBER, PWD));
		assertEquals(c.getString(R.string.login_fail, "密码错误"), cb().login(NUMBER, "bad"));
		assertEquals(c.getString(R.string.register_success), cb().register(n, "abc123", "153", "153"));
		assertEquals(c.getString(R.string.register_fail, "用户已经存在"), cb().register(n, "abc123", "153", "153"));
		assertEquals(ok, cb().login(n, "abc123"));
		// After the change, the new password logs in and the old one fails, so the order of these
		// three asserts matters.
		assertEquals(c.getString(R.string.change_pwd_success), cb().changePassword(NUMBER, PWD, "654321"));
		assertEquals(ok, cb().login(NUMBER, "654321"));
		assertEquals(c.getString(R.string.login_fail, "密码错误"), cb().login(NUMBER, PWD));
	}

	@Test
	public void callAndPointCard() {
		assertEquals(c.getString(R.string.call_success), cb().call(NUMBER, "13900139000"));
		// The stub records a call as caller, '>', one digit, then the dialled number.
		assertEquals("13800138000>413900139000", StubServer.calls.get(0));
		assertEquals(c.getString(R.string.call_fail, "余额不足"), cb().call("13900139000", NUMBER));
		// A call refused for low balance is not recorded.
		assertEquals(1, StubServer.calls.size());
		// The card adds 50 to the starting balance of 100.0, giving 150.0. Using the same card a
		// second time fails.
		assertEquals(c.getString(R.string.recharge_success1, "150.0"), cb().recharge(NUMBER, "10000001", "111111", "SYSTEM", "50"));
		assertEquals(c.getString(R.string.recharge_fail, "卡号不对"), cb().recharge(NUMBER, "10000001", "111111", "SYSTEM", "50"));
	}

	@Test
	public void localTableThenOnlineAttributionStored() {
		DBAdapter db = new DBAdapter(c).open();
		db.insertData();
		db.close();
		// The first number is found in the local table filled by insertData. NUMBER is fetched
		// online and then stored under its 7-digit prefix, which the direct getLocal("1380013")
		// confirms. An unknown number gives an empty string.
		assertEquals("广东广州 移动", cb().getLocal("13900001234"));
		assertEquals("北京北京 移动", cb().getLocal(NUMBER));
		assertEquals("北京北京 移动", new DBAdapter(c).open().getLocal("1380013"));
		assertEquals("", cb().getLocal("12345678901"));
	}

	@Test
	public void postCheckAccepted() {
		assertEquals("0", cb().doPostCheck("login", "account=" + NUMBER));
	}

	@Test
	public void balancePasswordAndInvite() {
		// getBalanceOnly returns the raw balance|validity string, not a resource message.
		assertEquals("100.0|有效期:长期", cb().getBalanceOnly(NUMBER));
		assertEquals(c.getString(R.string.get_balance_fail, "帐号或密码不正确"), cb().getBalance("13000000000"));
		assertEquals(c.getString(R.string.getpwd_success), cb().getPassword(NUMBER));
		assertEquals(c.getString(R.string.getpwd_fail, "参数不对"), cb().getPassword("13000000000"));
		assertTrue(cb().getInvite(NUMBER).contains("推荐人填写 " + NUMBER));
	}
}
