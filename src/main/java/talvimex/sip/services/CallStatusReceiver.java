/*
 * Closes the waiting screen when the phone starts ringing, once per arming. bListen must be set to
 * true elsewhere, and only a phone-state broadcast with the ringing state acts while it is set.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import talvimex.sip.ui.ActivityWaiting;

public class CallStatusReceiver extends BroadcastReceiver {
	public static boolean bListen = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()) && bListen
				&& TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			// The flag is cleared first, so later ringing broadcasts do nothing until it is set
			// again.
			bListen = false;
			if (ActivityWaiting.getInstance() != null) {
				ActivityWaiting.getInstance().finish();
			}
		}
	}
}
