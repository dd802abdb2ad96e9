// Stand-in for the SIP library's account store: a provider keeping accounts in SQLite.
package com.csipsimple.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import talvimex.sip.api.SipProfile;

public class DBProvider extends ContentProvider {

	public static final String[] ACCOUNT_FULL_PROJECTION = { "id", "acc_id", "display_name", "reg_uri", "proxy",
			"realm", "username", "data", "scheme", "datatype", "transport", "wizard" };

	private static final String TABLE = "accounts";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "sip_accounts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, acc_id TEXT, "
						+ "display_name TEXT, reg_uri TEXT, proxy TEXT, realm TEXT, username TEXT, data TEXT, "
						+ "scheme TEXT, datatype INTEGER, transport INTEGER, wizard TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() > 1) {
			selection = "id=?";
			selectionArgs = new String[] { uri.getLastPathSegment() };
		}
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		return id < 0 ? null : ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, "id=?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted and 0 is always returned here; the SIP library's provider removes the
		// matching accounts.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, whereas the SIP library's provider names a MIME type
		// for its account URIs.
		return null;
	}
}
