/*
 * Application subclass that stores a static reference to itself in onCreate, so code without a
 * Context can reach the app context and helpers. The helpers read the signing certificate, the
 * version name and the SIM line number, and each returns "" instead of throwing. getContext and
 * getInstance return null before onCreate runs.
 */
package talvimex.sip.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

public class MyApplication extends Application {
	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	//签名证书,没有时返回空串
	public String getCertInfo() {
		try {
			Signature[] signs = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature is used.
			return (signs == null || signs.length == 0) ? "" : signs[0].toCharsString();
		} catch (Exception e) {
			return "";
		}
	}

	public String getVersionName() {
		try {
			// Returns "" when the package lookup throws.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	//SIM卡号码,未知时返回空串
	public String getPhoneNumber() {
		try {
			String number = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}
}
