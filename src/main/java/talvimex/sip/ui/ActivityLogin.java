/*
 * Login screen. The number field is prefilled from saved preferences, or from the SIM line number
 * if none is saved, and a registration broadcast can fill both number and password. On OK, login
 * runs on a background thread behind a progress dialog, and its text result reaches the main
 * thread through a Handler. Only when that text equals the localized success string are the
 * credentials saved and RESULT_OK returned; any other text is shown as a warning.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import jc.sanqitongsip.R;

import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityLogin extends Activity implements View.OnClickListener {

	private static ActivityLogin instance;
	/**
	 * This message code marks the login reply for the handler.
	 */
	private final int LOGIN_RESULT = 100;
	private final String DATA_LOGIN_RESULT = "data.login.result";

	private EditText etNumber, etPwd;
	private String number, pwd;
	private BroadcastReceiver receiver;

	public static final ActivityLogin getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		etNumber = (EditText) findViewById(R.id.et_number);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		// The saved number takes priority, the SIM number is the fallback, and the field shows ""
		// if neither is known.
		String num = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		if (StringTools.isNull(num)) {
			num = MyApplication.getInstance().getPhoneNumber();
		}
		etNumber.setText(num);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The array must hold the number at index 0 and the password at index 1; a missing
				// or shorter array is ignored.
				String[] data = intent.getStringArrayExtra(ConstValues.ACTION_REGISTER_DATA);
				if (data != null && data.length > 1) {
					etNumber.setText(data[0]);
					etPwd.setText(data[1]);
				}
			}
		};
		registerReceiver(receiver, new IntentFilter(ConstValues.ACTION_REGISTER));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Kept in fields so the handler can save exactly the values that were sent, after the
			// thread ends.
			number = etNumber.getText().toString().trim();
			pwd = etPwd.getText().toString().trim();
			final TalvimexDialog mDialog = new TalvimexDialog(this, null, getString(R.string.title_warning), getString(R.string.login_logining), false, true);
			mDialog.show();
			new Thread("login") {
				@Override
				public void run() {
					super.run();
					String msg = AbstractCallBack.getInstance().login(number, pwd);
					Message message = Message.obtain();
					message.what = LOGIN_RESULT;
					Bundle data = new Bundle();
					data.putString(DATA_LOGIN_RESULT, msg);
					message.setData(data);
					// TalvimexDialog.dismiss posts itself to the main thread when it is called
					// from this worker thread.
					mDialog.dismiss();
					// The handler was created on the main thread during construction, so
					// handleMessage runs there and may touch views.
					handle.sendMessage(message);
				}
			}.start();
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, ActivityRegister.class));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports cancellation to whichever screen started the login.
		setResult(RESULT_CANCELED);
		finish();
	}

	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != LOGIN_RESULT) return;
			String result = msg.getData().getString(DATA_LOGIN_RESULT);
			// Success is detected by text comparison, so login() must return exactly the localized
			// success string.
			if (getString(R.string.login_success).equals(result)) {
				CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pref_number_key", number);
				CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pref_passwd_key", pwd);
				// Records that a login has succeeded at least once, under the key as it stands.
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_launch_suceeded_once_key", true);
				setResult(RESULT_OK);
				finish();
			} else {
				new TalvimexDialog(ActivityLogin.this, null, getString(R.string.title_warning), result, true, false, false).show();
			}
		}
	};
}
