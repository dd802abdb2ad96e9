/*
 * The dialer screen. Keypad buttons append their label to the number field, one button starts a
 * callback through the waiting screen, and another places a call through the bound SIP service.
 * The balance text arrives by broadcast from the balance service, which is started again every
 * time the screen resumes. The receiver is registered in onCreate and removed in onDestroy. A
 * static instance lets other screens reach the number field and the helpers.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jc.sanqitongsip.R;

import talvimex.sip.api.SipProfile;
import talvimex.sip.services.BalanceService;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityDialer extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points to this activity, so an
	 * older instance being destroyed never clears a newer one.
	 */
	private static ActivityDialer instance;
	private EditText etAddress;
	private TextView tvBalance;
	private BroadcastReceiver balanceReceiver;

	public static ActivityDialer getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_dialer);
		etAddress = (EditText) findViewById(R.id.et_address);
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		ViewGroup pad = (ViewGroup) findViewById(R.id.Dialer);
		// Every child of the pad gets this listener, and the default branch of onClick casts the
		// clicked view to Button, so the pad must hold only buttons.
		for (int i = 0; i < pad.getChildCount(); i++) {
			pad.getChildAt(i).setOnClickListener(this);
		}
		findViewById(R.id.btn_callback).setOnClickListener(this);
		findViewById(R.id.btn_sip).setOnClickListener(this);
		balanceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The shown balance is replaced with whatever text the broadcast carries.
				tvBalance.setText(intent.getStringExtra(ConstValues.DATA_BALANCE));
			}
		};
		registerReceiver(balanceReceiver, new IntentFilter(ConstValues.ACTION_BALANCE));
		setTitleNumber();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh balance is requested on each resume, so the figure updates after the user
		// returns from other screens.
		updateBalance();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(balanceReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_callback:
			String number = etAddress.getText().toString().trim();
			// Empty input or input that is only spaces does nothing.
			if (!StringTools.isNull(number)) {
				Intent intent = new Intent(this, ActivityWaiting.class);
				intent.putExtra(ConstValues.DATA_CONTACT_NUMBER, number);
				startActivity(intent);
			}
			break;
		case R.id.btn_sip:
			sipCall();
			break;
		default:
			// A keypad key appends its label, so pressing "5" after "13" gives "135".
			etAddress.append(((Button) v).getText());
			break;
		}
	}

	public EditText getAddress() {
		return etAddress;
	}

	/**
	 * The title shows the number saved at login.
	 */
	public void setTitleNumber() {
		((TextView) findViewById(R.id.sys_title_txt)).setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
	}

	public void updateBalance() {
		startService(new Intent(this, BalanceService.class));
	}

	public void switchNumberpad() {
		View pad = findViewById(R.id.Dialer);
		// Each call flips the pad between visible and gone.
		pad.setVisibility(pad.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	public void setContactAddress(String address, String name, Uri photo) {
		etAddress.setText(address);
	}

	public void setAddressCursorIndex() {
		etAddress.setSelection(etAddress.getText().length());
	}

	public void sipCall() {
		TabHomeActivity home = TabHomeActivity.getInstance();
		// Without the home tab or a bound service, a message is shown and no call is made.
		if (home == null || home.service == null) {
			Toast.makeText(this, R.string.dialer_sip_unbound, Toast.LENGTH_LONG).show();
			return;
		}
		// The value stays -1 when the query returns null or no rows, and makeCall still receives
		// it.
		int accountId = -1;
		// Only the id of the first row is used.
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				accountId = c.getInt(0);
			}
			c.close();
		}
		try {
			home.service.makeCall(etAddress.getText().toString(), accountId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
