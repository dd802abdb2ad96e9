/*
 * Checks for a newer app version on a background thread and reports the result by broadcast. The
 * fetched text is parsed, and the version, url and description fields, each ended by ";", are read
 * from it. An UpdateInfo is built only when the offered version is numerically greater than the
 * installed one. The broadcast always goes out, carrying null when there is no update together
 * with the dialog flag, and the service then stops itself.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without the extra, means no result dialog was asked for.
		final boolean bShowDialog = intent != null && intent.getBooleanExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, false);
		new Thread("update") {
			public void run() {
				String s = AbstractCallBack.getInstance().parseHtml(AbstractCallBack.getInstance().getUpdate());
				UpdateInfo info = null;
				if (!StringTools.isNull(s)) {
					String version = StringTools.getValue(s, "version=", ";").trim();
					if (isNewer(version, MyApplication.getInstance().getVersionName())) {
						info = new UpdateInfo();
						info.setVersion(version);
						info.setUrl(StringTools.getValue(s, "url=", ";").trim());
						info.setDescription(StringTools.getValue(s, "description=", ";").trim());
					}
				}
				Intent b = new Intent(ConstValues.ACTION_UPDATE);
				// Setting the package limits delivery to receivers inside this app.
				b.setPackage(getPackageName());
				b.putExtra(ConstValues.DATA_UPDATEINFO, info);
				b.putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, bShowDialog);
				sendBroadcast(b);
				stopSelf();
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Compares dot-separated numbers part by part and treats a missing part as 0. For "1.10"
	 * against "1.9", the first parts are 1 and 1, then 10 > 9, so the result is true. "2.0"
	 * against "2" is equal and gives false. An offered version that is not only digits and dots is
	 * never newer, and a non-numeric part of the current version counts as 0.
	 */
	private static boolean isNewer(String offered, String current) {
		if (StringTools.isNull(offered) || !offered.matches("\\d+(\\.\\d+)*")) {
			return false;
		}
		String[] a = offered.split("\\.");
		String[] b = StringTools.isNull(current) ? new String[0] : current.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = 0;
			try {
				y = i < b.length ? Integer.parseInt(b[i]) : 0;
			} catch (NumberFormatException e) {
			}
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
