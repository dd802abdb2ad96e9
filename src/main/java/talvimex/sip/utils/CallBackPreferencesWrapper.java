/*
 * The single access point to the app's default shared preferences, reached through the application
 * context. It provides typed getters and setters plus shortcuts for the saved number and password.
 * Writes use commit, so the value is stored before the call returns. It also reports network state
 * as a small integer code.
 */
package talvimex.sip.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import talvimex.sip.ui.MyApplication;

public class CallBackPreferencesWrapper {
	private static CallBackPreferencesWrapper instance;

	public static CallBackPreferencesWrapper getInstance() {
		if (instance == null) {
			instance = new CallBackPreferencesWrapper();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
	}

	public boolean getPreferenceBooleanValue(String key) {
		// Unset keys read as true only for "pre_is_enable" and "first_intercept_key"; every other
		// unset key reads as false.
		boolean def = key.equals("pre_is_enable") || key.equals("first_intercept_key");
		return prefs().getBoolean(key, def);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public String getPreferenceStringValue(String key) {
		// An unset string reads as "".
		return prefs().getString(key, "");
	}

	public void setPreferenceStringValue(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public String getPhoneNumber() {
		return getPreferenceStringValue("pref_number_key");
	}

	public String getPassword() {
		return getPreferenceStringValue("pref_passwd_key");
	}

	public int getNetWorkType() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// 0 means no connected network; otherwise the result is the type plus one. So TYPE_MOBILE
		// (0) gives 1 and TYPE_WIFI (1) gives 2, which keeps 0 free to mean none.
		return info.getType() + 1;
	}
}
