// Stand-in for the SIP library's account settings screen: shows the stored SIP account.
package com.csipsimple.ui.prefs;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import talvimex.sip.api.SipProfile;

public class PrefsMy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("无SIP账户");
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "acc_id", "username" },
				null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				tv.setText(c.getString(0) + "\n" + c.getString(1));
			}
			c.close();
		}
		setContentView(tv);
	}
}
