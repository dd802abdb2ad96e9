// Stand-in for the SIP library's preference reader: only the members this app calls.
package com.csipsimple.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesProviderWrapper {

	private SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void resetAllDefaultValues() {
		// Only has_been_quit is reset here; the SIP library's method restores the default of every
		// setting.
		prefs.edit().putBoolean("has_been_quit", false).commit();
	}
}
