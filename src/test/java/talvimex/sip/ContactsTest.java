/*
 * Checks the phone-book tab and the contact detail screen against a fake contacts provider,
 * registered under ContactsContract.AUTHORITY before each test. Provider answers both the contact
 * list and per-contact phone queries from two fixed tables, filtered by an id selection. The tests
 * check the rendered rows, the phone-type labels and the intents that taps start.
 */
package talvimex.sip;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import jc.sanqitongsip.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import talvimex.sip.testsupport.AppTestBase;
import talvimex.sip.ui.ActivityContactDetail;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.FragmentPhoneBook;
import talvimex.sip.utils.ConstValues;

public class ContactsTest extends AppTestBase {
	/** The system's contacts provider: two contacts and their phone rows. */
	public static class Provider extends ContentProvider {
		/**
		 * C rows are id and display name. P rows are contact id, number, type and label; only the
		 * TYPE_CUSTOM row has a label.
		 */
		static final Object[][] C = { { 1L, "Alice" }, { 2L, "Bob" } },
				P = { { 1L, "13800138000", Phone.TYPE_MOBILE, null }, { 1L, "010-12345678", Phone.TYPE_CUSTOM, "Office" }, { 2L, "13900139000", Phone.TYPE_HOME, null } };

		/**
		 * Picks the table by path: paths starting /data/phones use P, all others use C. Values are
		 * returned in the order of the caller's projection.
		 */
		public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
			boolean ph = uri.getPath().startsWith("/data/phones");
			String[] cols = ph ? new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL } : new String[] { Contacts._ID, Contacts.DISPLAY_NAME };
			MatrixCursor m = new MatrixCursor(proj);
			for (Object[] r : ph ? P : C)
				if (sel == null || sel.replace(" ", "").equals(cols[0] + "=?") && r[0].toString().equals(args[0])) {
					Object[] o = new Object[proj.length];
					for (int i = 0; i < proj.length; i++)
						o[i] = r[Arrays.asList(cols).indexOf(proj[i])];
					m.addRow(o);
				}
			return m;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		/**
		 * Write operations do nothing; the screens under test only read.
		 */
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void contacts() {
		Robolectric.setupContentProvider(Provider.class, ContactsContract.AUTHORITY);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the detail screen with the contact id passed as a string extra.
	 */
	static ActivityContactDetail detail(String id) {
		return Robolectric.buildActivity(ActivityContactDetail.class, new Intent().putExtra("ACTION_CONTACT_ID", id)).setup().get();
	}

	@Test
	public void tabListsNamesAndTapOpensDetailWithId() {
		FragmentPhoneBook tab = Robolectric.buildActivity(FragmentPhoneBook.class).setup().get();
		ListView l = tab.getListView();
		assertEquals(2, l.getChildCount());
		assertEquals("Alice", text(l.getChildAt(0), android.R.id.text1));
		assertEquals("Bob", text(l.getChildAt(1), android.R.id.text1));
		// Tapping row 1 starts the detail screen with Bob's id, 2, as a string.
		l.performItemClick(l.getChildAt(1), 1, l.getItemIdAtPosition(1));
		Intent i = shadow(tab).getNextStartedActivity();
		assertEquals(ActivityContactDetail.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("ACTION_CONTACT_ID"));
	}

	@Test
	public void detailShowsNameAndNumbersWithTypes() {
		ActivityContactDetail d = detail("1");
		ListView l = (ListView) d.findViewById(android.R.id.list);
		assertEquals("Alice", text(d.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(2, l.getChildCount());
		assertEquals("13800138000", text(l.getChildAt(0), R.id.tv_number));
		// TYPE_MOBILE shows Mobile and TYPE_HOME shows Home; TYPE_CUSTOM shows the row's own
		// label, Office.
		assertEquals("Mobile", text(l.getChildAt(0), R.id.phone_type));
		assertEquals("010-12345678", text(l.getChildAt(1), R.id.tv_number));
		assertEquals("Office", text(l.getChildAt(1), R.id.phone_type));
		assertEquals("Home", text(((ListView) detail("2").findViewById(android.R.id.list)).getChildAt(0), R.id.phone_type));
	}

	@Test
	public void callBackAndRowTapOpenWaitingAndChangeOpensEditor() {
		ActivityContactDetail d = detail("2");
		ListView l = (ListView) d.findViewById(android.R.id.list);
		// Both the call_back button and a row tap start ActivityWaiting with the number as stored.
		// v_change opens the system editor on the contact's URI.
		l.getChildAt(0).findViewById(R.id.call_back).performClick();
		Intent i = shadow(d).getNextStartedActivity();
		assertEquals(ActivityWaiting.class.getName(), i.getComponent().getClassName());
		assertEquals("13900139000", i.getStringExtra(ConstValues.DATA_CONTACT_NUMBER));
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertEquals("13900139000", shadow(d).getNextStartedActivity().getStringExtra(ConstValues.DATA_CONTACT_NUMBER));
		d.findViewById(R.id.v_change).performClick();
		i = shadow(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		assertEquals("content://com.android.contacts/contacts/2", i.getDataString());
	}
}
