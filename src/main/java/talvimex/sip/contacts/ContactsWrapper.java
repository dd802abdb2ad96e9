/*
 * Reads contact data from the Android contacts provider. One method looks up a contact's display
 * name by ID, and the other lists that contact's phone numbers, each with a readable type label.
 * Both return an empty result instead of null when nothing is found. All callers share one lazily
 * created instance.
 */
package talvimex.sip.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

public class ContactsWrapper {
	private static ContactsWrapper instance;

	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsWrapper();
		}
		return instance;
	}

	/**
	 * The name stays "" when the cursor is null, when no row matches the ID, or when the name
	 * column is null.
	 */
	public ContactInfo getContactInfoById(Context context, String id) {
		ContactInfo info = new ContactInfo();
		Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME },
				Contacts._ID + "=?", new String[] { id }, null);
		if (c != null) {
			if (c.moveToFirst() && c.getString(0) != null) {
				info.name = c.getString(0);
			}
			c.close();
		}
		return info;
	}

	public ArrayList<PhoneInfo> getPhoneNumbers(Context context, String id) {
		ArrayList<PhoneInfo> list = new ArrayList<PhoneInfo>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL }, Phone.CONTACT_ID + "=?", new String[] { id }, null);
		if (c != null) {
			while (c.moveToNext()) {
				PhoneInfo phone = new PhoneInfo();
				phone.number = c.getString(0);
				// getTypeLabel turns the stored type code into a localized label, and uses the
				// custom label column when the type is custom.
				phone.type = Phone.getTypeLabel(context.getResources(), c.getInt(1), c.getString(2)).toString();
				list.add(phone);
			}
			c.close();
		}
		return list;
	}

	public static class ContactInfo {
		private String name = "";

		public String getName() {
			return name;
		}
	}

	public static class PhoneInfo {
		private String number;
		private String type;

		public String getNumber() {
			return number;
		}

		public String getType() {
			return type;
		}
	}
}
