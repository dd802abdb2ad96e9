/*
 * Checks that launching the home screen with no one logged in starts ActivityLogin for a result,
 * and saves the server URL, host and port in preferences. It also tests the StringTools edge cases
 * directly.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.StringTools;

public class LauncherTest extends AppTestBase {

	@Test
	public void launcherOpensHomeThenLoginAndStoresServerAddresses() {
		TabHomeActivity home = launch();
		// peek leaves the started intent in the queue.
		assertEquals(ActivityLogin.class.getName(), shadow(home).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("http://config.example:8090", prefs().getPreferenceStringValue("PREF_MAIN_URL_KEY"));
		// The host:port domain string is saved as separate host and port values.
		assertEquals("config.example", prefs().getPreferenceStringValue("PREF_DOMAIN_IP_KEY"));
		assertEquals("5060", prefs().getPreferenceStringValue("PREF_DOMAIN_PORT_KEY"));
	}

	@Test
	public void stringToolsRules() {
		assertEquals("b", StringTools.getValue("a:b;c", ":", ";"));
		assertEquals("b;c", StringTools.getValue("a:b;c", ":", ""));
		// When start is missing, the input is returned unchanged.
		assertEquals("a:b;c", StringTools.getValue("a:b;c", "x", ";"));
		assertEquals("13800138000", StringTools.convertToCallPhoneNumber("+86 138-0013-8000"));
		assertEquals("13800138000", StringTools.convertToCallPhoneNumber("0086(138)00138000"));
		// A landline keeps its leading 0 area code; only the separators are removed.
		assertEquals("01012345678", StringTools.convertToCallPhoneNumber("010-1234 5678"));
		assertTrue(StringTools.isChinaMobilePhoneNumber("13800138000"));
		// A second digit of 2 is outside 3 to 9, and ten digits fail the length check.
		assertFalse(StringTools.isChinaMobilePhoneNumber("12800138000"));
		assertFalse(StringTools.isChinaMobilePhoneNumber("1380013800"));
	}
}
