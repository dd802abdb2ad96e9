/*
 * Keeps a local SQLite database with two tables: one maps a code to a place name and is filled
 * once from a bundled asset, and the other holds account URL parameters. open() must be called
 * before any query or insert, because it creates the helper and the writable handle that every
 * method uses; close() releases them. getLocal answers an exact-code lookup, and getActiveAccount
 * reads the first account row.
 */
package talvimex.sip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import talvimex.sip.models.AccountInfo;

public class DBAdapter {
	private static final String DB_NAME = "sqtcall.db";
	private static final String TABLE_LOCAL = "local";
	private static final String TABLE_ACCOUNT = "account";
	/**
	 * The order of these names matters: index 1 is the code column and index 2 is place, and
	 * insertData and getLocal address the columns by these indexes.
	 */
	public static final String[] local_projection = { "_id", "code", "place" };
	/**
	 * This order matches the argument order of the AccountInfo constructor that getActiveAccount
	 * calls with column indexes 0 to 5.
	 */
	private static final String[] account_projection = { "main_url", "zifei_param", "help_param", "news_param", "about_param", "update_param" };

	private final Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Database version 1; onCreate builds both tables the first time the file is created.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// code is UNIQUE, so the replace-on-conflict in insertLocal keeps one row per code.
			db.execSQL("CREATE TABLE local (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT UNIQUE, place TEXT)");
			db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, main_url TEXT, zifei_param TEXT, help_param TEXT, news_param TEXT, about_param TEXT, update_param TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter open() {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	//首次运行时把assets/area.txt中的号段和区号归属地导入local表
	public void insertData() {
		// A non-empty local table means the import already ran, so it is skipped.
		if (DatabaseUtils.queryNumEntries(db, TABLE_LOCAL) > 0) {
			return;
		}
		// One transaction for all rows makes the bulk insert all-or-nothing: if reading fails,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row inserted so
		// far.
		db.beginTransaction();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("area.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit of 2 keeps any later commas inside the place text, so "010,Beijing,
				// China" gives code "010" and place "Beijing, China". A line with no comma gives
				// one part and is skipped.
				String[] parts = line.split(",", 2);
				if (parts.length == 2) {
					ContentValues values = new ContentValues();
					values.put(local_projection[1], parts[0]);
					values.put(local_projection[2], parts[1]);
					insertLocal(values);
				}
			}
			reader.close();
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public String getLocal(String code) {
		Cursor c = db.query(TABLE_LOCAL, local_projection, local_projection[1] + "=?", new String[] { code }, null, null, null);
		// Returns "" when no row has this exact code.
		String place = c.moveToFirst() ? c.getString(2) : "";
		c.close();
		return place;
	}

	public long insertLocal(ContentValues values) {
		// When a code already exists, its row is replaced, so a later line for the same code
		// overwrites the earlier place.
		return db.insertWithOnConflict(TABLE_LOCAL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public AccountInfo getActiveAccount() {
		// The limit "1" with no ORDER BY returns whichever row SQLite yields first. The result is
		// null when the table is empty.
		Cursor c = db.query(TABLE_ACCOUNT, account_projection, null, null, null, null, null, "1");
		AccountInfo info = null;
		if (c.moveToFirst()) {
			info = new AccountInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5));
		}
		c.close();
		return info;
	}
}
