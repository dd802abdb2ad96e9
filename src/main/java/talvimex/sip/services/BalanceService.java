/*
 * Looks up the account balance for the stored phone number on a background thread, broadcasts the
 * result under ACTION_BALANCE and then stops the service. Each start command launches one such
 * lookup. The broadcast extra is never null, because a null result is replaced by an empty string.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jc.sanqitongsip.R;

import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class BalanceService extends Service {
	public static final String THIS_FILE = "Balance Service";
	
	private void startGetBalanceService() {
		Thread mThread = new Thread("startGetBalance") {
			public void run() {
				String mynumber = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
				String balance;
				// With no stored number, the broadcast carries the localized "number missing" text
				// instead of a balance, so receivers display a string either way.
				if (StringTools.isNull(mynumber)) {
					balance = getString(R.string.login_number_null);
				} else {
					balance = AbstractCallBack.getInstance().getBalance(mynumber);
				}
				if (balance == null) {
					balance = "";
				}
				Intent b = new Intent(ConstValues.ACTION_BALANCE);
				b.putExtra(ConstValues.DATA_BALANCE, balance);
				sendBroadcast(b);
				// The service exists only for this one lookup, so it stops itself once the result
				// has been broadcast.
				stopSelf();
			}
		};
		mThread.start();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startGetBalanceService();
		return super.onStartCommand(intent, flags, startId);
	}
}
