/*
 * Shows one contact's name and phone numbers, looked up through ContactsWrapper by the id in the
 * "ACTION_CONTACT_ID" extra. Tapping a row or its callback icon opens ActivityWaiting with that
 * number. The SIP icon hands the number to the running ActivityDialer. The edit view opens the
 * system contact editor for the same id.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jc.sanqitongsip.R;

import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * 
 * 默认显示联系人详细信息
 **/
public class ActivityContactDetail extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	private BaseAdapter adapter;
	private TextView tvName;
	private ListView numberList;
	/**
	 * Contact id kept as a string; onClick parses it as a long for the contacts URI, so it must be
	 * numeric.
	 */
	String contactId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact_detail);
		// The launching intent must carry extras with ACTION_CONTACT_ID, because both lookups
		// below use it.
		Bundle b = getIntent().getExtras();
		contactId = b.getString("ACTION_CONTACT_ID");
		initView();
		tvName.setText(ContactsWrapper.getInstance().getContactInfoById(this, contactId).getName());
		ArrayList<ContactsWrapper.PhoneInfo> phones = ContactsWrapper.getInstance().getPhoneNumbers(this, contactId);
		setAdapter(phones);	
		numberList.setOnItemClickListener(this);
	}
	
	private void initView(){
		tvName = (TextView) findViewById(R.id.tv_name);
		numberList = (ListView) findViewById(android.R.id.list);
		findViewById(R.id.v_change).setOnClickListener(this);
	}
	
	private void setAdapter(List<ContactsWrapper.PhoneInfo> list) {
		adapter = new ListAdapter(list);
		numberList.setAdapter(adapter);
	}

	/**
	 * Adapter over the phone list passed in; getCount, getItem and getView read that list
	 * directly.
	 */
	private class ListAdapter extends BaseAdapter {
		private List<ContactsWrapper.PhoneInfo> list;

		public ListAdapter(List<ContactsWrapper.PhoneInfo> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			// A new row view is inflated on every call and the passed-in view is not reused, so
			// each row gets listeners bound to its own number.
			view = LayoutInflater.from(ActivityContactDetail.this).inflate(R.layout.list_item_detail, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvNumber = (TextView) view.findViewById(R.id.tv_number);
			viewHolder.tvType = (TextView) view.findViewById(R.id.phone_type);
			viewHolder.ivCall = (ImageView) view.findViewById(R.id.call_back);
			// The holder is attached to the view so onItemClick can read the displayed number back
			// from it.
			view.setTag(viewHolder);
			
			final ContactsWrapper.PhoneInfo entity = list.get(position);
			String id = position + "";
			// Final so both click listeners below dial this row's number.
			final String number = entity.getNumber();
			String type = entity.getType();

			viewHolder.id = id;
			viewHolder.tvNumber.setText(number);
			viewHolder.tvType.setText(type);
			view.setTag(viewHolder);
			
			view.findViewById(R.id.call_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityContactDetail.this, ActivityWaiting.class);
					intent.putExtra(ConstValues.DATA_CONTACT_NUMBER, number);
					startActivity(intent);
				}
			});
			view.findViewById(R.id.call_sip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ActivityDialer.getInstance() != null) {
						// The number is written into the dialer's address field first, because
						// sipCall takes no arguments. If no dialer instance exists, the tap does
						// nothing.
						ActivityDialer.getInstance().getAddress().setText(number);
						ActivityDialer.getInstance().sipCall();
					}
				}
			});
			return view;
		}
	}

	private static class ViewHolder {
		String id;
		TextView tvNumber;
		TextView tvType;
		ImageView ivCall;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the number from the row's displayed text through its holder rather than from the
		// adapter list.
		ViewHolder holder = (ViewHolder) view.getTag();
		String number = holder.tvNumber.getText().toString();
		Intent intent = new Intent(this, ActivityWaiting.class);
		intent.putExtra(ConstValues.DATA_CONTACT_NUMBER, number);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_change:
			//编辑联系人
			Intent intent = new Intent(Intent.ACTION_EDIT);
			// Appends the numeric id to the Contacts content URI, and ACTION_EDIT opens the editor
			// on that contact.
			intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));
			startActivity(intent);
			break;
		}		
	}
}
