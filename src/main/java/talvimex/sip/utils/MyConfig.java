/*
 * Holds fixed build settings (feature flags, user agent, storage folder, support contact, recharge
 * type codes, app names) and creates or updates the single SIP account. saveAccount takes the id
 * of the first stored account, loads that profile, and fills it in through buildAccount. It writes
 * codec and network defaults through setMyDefaultParams, then inserts or updates the account row.
 * A restart broadcast follows so the SIP service picks up the change.
 */
package talvimex.sip.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.csipsimple.db.DBProvider;
import com.csipsimple.utils.PreferencesWrapper;

import jc.sanqitongsip.R;

import talvimex.sip.api.SipProfile;
import talvimex.sip.ui.MyApplication;

public class MyConfig {

    private final static boolean useFirstLoginActivity = true;

    private final static boolean useMenuSettings = true;
    public static final String WIZARD_MY_TAG = "SQTCALL";

    public static boolean useFirstLoginActivity() {
        return useFirstLoginActivity;
    }

    public static boolean useMenuSettings() {
        return useMenuSettings;
    }

    public static String getUserAgent() {
        return "sqtcall";
    }

    public static String getSDCardFolder() {
        return "sqtcall";
    }

    public static boolean showFirstSettingScreen() {
        return false;
    }

    public static boolean supportCallRecord() {
        return true;
    }

    public static boolean forceNoMultipleCalls() {
        return false;
    }

    public static String getSupportEmail() {
        return "support@helpdesk.example";
    }
    /**
     * Recharge type codes: MyCallBack.recharge treats RECHARGE_TYPE_SYSTEM as a card recharge and
     * passes the others on as the type of a mobile recharge.
     */
    public static final String RECHARGE_TYPE_YD = "SXZ";
    public static final String RECHARGE_TYPE_LT = "UNICOM";
    public static final String RECHARGE_TYPE_DX = "TELECOM";
    public static final String RECHARGE_TYPE_SYSTEM = "SYSTEM";
    public static final String KEFU_NUMBER = "4000000000";
    public static final String SOFT_NAME = "sanqitongcall.sip";
    
    public static final String AUTHORITY_NAME = "sanqitongcall.sip";
    
    public static void saveAccount(Activity activity, String username, String pwd, String domain) {
        // Stays null until the query runs; -1 means no account exists yet and a new row must be
        // inserted.
        Long accId = null; //account_id =-1时新建，否则更新
        boolean isShowErrorInfo = true;

        //try find former account_id
        Cursor c = activity.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[]{"id"}, null, null, null);
        // Only the first row's id is used, so at most one account is ever updated.
        if(c !=null && c.getCount() > 0) {
            try {
                c.moveToFirst();
                accId = c.getLong(c.getColumnIndex("id"));
            } catch (Exception e) {
            } finally {
                c.close();
            }
        }else {
            if (c != null) {
                c.close();
            }
            accId = -1L;
        }
        PreferencesWrapper prefWrapper = new PreferencesWrapper(MyApplication.getContext());
        SipProfile acc = SipProfile.getProfileFromDbId(MyApplication.getContext(), accId, DBProvider.ACCOUNT_FULL_PROJECTION);
        acc = buildAccount(acc, username, pwd, domain);
        acc.wizard = WIZARD_MY_TAG;

        // The insert path is taken when the loaded profile's id is -1; the id of the new row is
        // read from the returned Uri and stored back on the profile.
        if(acc.id == -1L) {
            // The defaults are written between startEditing and endEditing in both branches, so
            // inserting and updating leave the same preferences.
            prefWrapper.startEditing();
            setMyDefaultParams(prefWrapper);
            prefWrapper.endEditing();
            Uri uri = activity.getContentResolver().insert(SipProfile.ACCOUNT_URI, acc.getDbContentValues());
            acc.id = ContentUris.parseId(uri);
        } else {
            prefWrapper.startEditing();
            setMyDefaultParams(prefWrapper);
            prefWrapper.endEditing();
            activity.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, acc.id), acc.getDbContentValues(), null, null);
        }
        // isShowErrorInfo is always true here, so the restart broadcast is always sent after
        // saving.
        if(isShowErrorInfo) {
            Intent intent = new Intent("sanqitongcall.sip.service.ACTION_SIP_REQUEST_RESTART");
            activity.sendBroadcast(intent);
        }
    }

    public static SipProfile buildAccount(SipProfile account, String username, String pwd, String serverUrl) {
        // An empty server address falls back to the native domain keyed by the certificate hash.
        if (StringTools.isNull(serverUrl)) {
            serverUrl = new INativeInterface().getDomain(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
        }

        account.display_name = MyApplication.getContext().getString(R.string.app_name);
        account.acc_id = "<sip:" + username + "@" + serverUrl + ">";
        String regUri = "sip:" + serverUrl;
        account.reg_uri = regUri;
        account.proxies = new String[] { regUri };
        account.realm = "*";
        account.username = username;
        // The password is stored in data, and the account authenticates with the Digest scheme for
        // any realm.
        account.data = pwd;
        account.scheme = "Digest";
        account.datatype = 0;
        account.transport = 1;

        return account;
    }

    public static void setMyDefaultParams(PreferencesWrapper prefWrapper) {
        //add defulat codec priority config
        prefWrapper.setCodecPriority("g729/8000/1", "nb", "245");
        prefWrapper.setCodecPriority("PCMA/8000/1", "nb", "208");
        prefWrapper.setCodecPriority("PCMU/8000/1", "nb", "207");

        prefWrapper.setCodecPriority("PCMA/8000/1", "wb", "245");
        prefWrapper.setCodecPriority("PCMU/8000/1", "wb", "244");
        prefWrapper.setCodecPriority("g729/8000/1", "wb", "243");

        // Only the "anyway" in and out flags are set to true; the 3G, GPRS and EDGE flags and
        // native dialer integration are all turned off.
        prefWrapper.setPreferenceBooleanValue("integrate_with_native_dialer", false);
        prefWrapper.setPreferenceBooleanValue("use_3g_in", false);
        prefWrapper.setPreferenceBooleanValue("use_3g_out", false);
        prefWrapper.setPreferenceBooleanValue("use_gprs_in", false);
        prefWrapper.setPreferenceBooleanValue("use_gprs_out", false);
        prefWrapper.setPreferenceBooleanValue("use_edge_in", false);
        prefWrapper.setPreferenceBooleanValue("use_edge_out", false);
        prefWrapper.setPreferenceBooleanValue("use_anyway_in", true);
        prefWrapper.setPreferenceBooleanValue("use_anyway_out", true);
        prefWrapper.setPreferenceBooleanValue("use_alternate_unlocker", false);

        // Multiple calls are disabled here, separately from forceNoMultipleCalls, which returns
        // false.
        prefWrapper.setPreferenceBooleanValue("support_multiple_calls", false);
    }
}
