// Stand-in for the SIP library's preference writer: only the members this app calls.
package com.csipsimple.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesWrapper {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void startEditing() {
		editor = prefs.edit();
	}

	public void endEditing() {
		editor.commit();
		editor = null;
	}

	/**
	 * Both setters write only to the open editor, so outside startEditing and endEditing they
	 * throw; the SIP library's wrapper then commits the value at once.
	 */
	public void setCodecPriority(String codec, String band, String value) {
		editor.putString("codec_" + band + "_" + codec, value);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		editor.putBoolean(key, value);
	}
}
