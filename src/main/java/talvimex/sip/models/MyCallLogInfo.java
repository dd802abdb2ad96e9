/*
 * Writes one entry into the system call log. The number and call type must be set through the
 * setters before insertCallLog runs. That method stamps the current time, a zero duration and the
 * new flag. Any exception from the provider insert is printed and not rethrown.
 */
package talvimex.sip.models;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

public class MyCallLogInfo {
	private Context context;
	private String number;
	private int type;

	public MyCallLogInfo(Context context) {
		this.context = context;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void insertCallLog(boolean isNew) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.DURATION, 0);
		// The boolean is stored as 1 or 0 because the NEW column is an integer.
		values.put(CallLog.Calls.NEW, isNew ? 1 : 0);
		try {
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
