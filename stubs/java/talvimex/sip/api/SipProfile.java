// Stand-in for the SIP library's account profile: only the members this app calls.
package talvimex.sip.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import talvimex.sip.utils.MyConfig;

public class SipProfile {

	public static final Uri ACCOUNT_URI = Uri.parse("content://" + MyConfig.AUTHORITY_NAME + "/accounts");
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + MyConfig.AUTHORITY_NAME + "/accounts/");

	public long id = -1;
	public String display_name;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public String wizard;

	public static SipProfile getProfileFromDbId(Context ctxt, long id, String[] projection) {
		SipProfile p = new SipProfile();
		Cursor c = ctxt.getContentResolver().query(ACCOUNT_URI, projection, "id=?",
				new String[] { String.valueOf(id) }, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					p.fill(c);
				}
			} finally {
				c.close();
			}
		}
		return p;
	}

	private void fill(Cursor c) {
		int i = c.getColumnIndex("id");
		if (i >= 0) id = c.getLong(i);
		i = c.getColumnIndex("datatype");
		if (i >= 0) datatype = c.getInt(i);
		i = c.getColumnIndex("transport");
		if (i >= 0) transport = c.getInt(i);
		String proxy = str(c, "proxy", null);
		if (proxy != null) proxies = proxy.split("\\|");
		acc_id = str(c, "acc_id", acc_id);
		display_name = str(c, "display_name", display_name);
		reg_uri = str(c, "reg_uri", reg_uri);
		realm = str(c, "realm", realm);
		username = str(c, "username", username);
		data = str(c, "data", data);
		scheme = str(c, "scheme", scheme);
		wizard = str(c, "wizard", wizard);
	}

	private static String str(Cursor c, String col, String def) {
		int i = c.getColumnIndex(col);
		return i < 0 ? def : c.getString(i);
	}

	public ContentValues getDbContentValues() {
		ContentValues v = new ContentValues();
		if (id != -1) v.put("id", id);
		v.put("acc_id", acc_id);
		v.put("display_name", display_name);
		v.put("reg_uri", reg_uri);
		v.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
		v.put("realm", realm);
		v.put("username", username);
		v.put("data", data);
		v.put("scheme", scheme);
		v.put("datatype", datatype);
		v.put("transport", transport);
		v.put("wizard", wizard);
		return v;
	}
}
