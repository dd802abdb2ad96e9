/*
 * Lists all contacts by display name, sorted by name. Tapping a row opens the contact detail
 * screen and passes that row's contact ID as a string under "ACTION_CONTACT_ID". The cursor is
 * handed to the activity, which manages it along with its own lifecycle.
 */
package talvimex.sip.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import jc.sanqitongsip.R;

@SuppressWarnings("deprecation")
public class FragmentPhoneBook extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book);
		((TextView) findViewById(R.id.sys_title_txt)).setText(R.string.tab_contact);
		Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
				null, null, ContactsContract.Contacts.DISPLAY_NAME);
		if (c != null) {
			// A managed cursor is deactivated, requeried and closed by the activity as it stops,
			// restarts and is destroyed.
			startManagingCursor(c);
		}
		// SimpleCursorAdapter needs the _id column, which is why the projection includes it. Flag
		// 0 registers no content observer.
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, c,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ActivityContactDetail.class);
		// id is the row's _id from the contacts cursor, the same value ContactsWrapper queries by.
		intent.putExtra("ACTION_CONTACT_ID", String.valueOf(id));
		startActivity(intent);
	}
}
