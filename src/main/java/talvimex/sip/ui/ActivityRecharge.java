/*
 * Collects a phone number, card number, card password and an amount picked from a fixed list, then
 * submits a point-card recharge using MyConfig.RECHARGE_TYPE_SYSTEM. initView fills the form and
 * pre-fills the number from CallBackPreferencesWrapper. onClick checks the three text fields,
 * shows a progress dialog and runs AbstractCallBack.recharge on a worker thread. The worker posts
 * the returned text to the handle field, which shows it in a dialog on the UI thread.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import jc.sanqitongsip.R;

import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 点卡充值界面
 * 
 */
public class ActivityRecharge extends Activity implements View.OnClickListener {

	private EditText etCardNum, etCardPwd, etUser;
	private Spinner sp_card_amount;

	ArrayList<String> card_amount_list = new ArrayList<String>();
	ArrayAdapter<String> adapter_card_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recharge);
		initView();
	}

	public void initView() {
		etUser = (EditText) findViewById(R.id.et_number);
		etCardNum = (EditText) findViewById(R.id.et_card_number);
		etCardPwd = (EditText) findViewById(R.id.et_card_pwd);
		etUser.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		sp_card_amount = (Spinner) findViewById(R.id.spinner_amount);
		// The spinner labels come from array_amount_system and are copied into card_amount_list.
		// The selected label itself is sent as the amount, so the array's text reaches recharge
		// unchanged.
		String[] ls = getResources().getStringArray(R.array.array_amount_system);
		for (int i = 0; i < ls.length; i++) {
			card_amount_list.add(ls[i]);
		}
		adapter_card_amount = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, card_amount_list);
		adapter_card_amount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_amount.setAdapter(adapter_card_amount);
		sp_card_amount.setPrompt("充值金额");

		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);
		((TextView) this.findViewById(R.id.sys_title_txt)).setText(getString(R.string.recharge_title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				final String user = etUser.getText().toString();
				final String cardNum = etCardNum.getText().toString();
				final String cardPassword = etCardPwd.getText().toString();
				final String amount = sp_card_amount.getSelectedItem().toString();

				// The checks run in order: user, then card number, then password. The first empty
				// field shows a dialog, takes focus and ends the click before any server call.
				if (StringTools.isNull(user)) {
					new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), getString(R.string.recharge_user_null), true, false, false).show();
					etUser.requestFocus();
					return;
				}
				if (StringTools.isNull(cardNum)) {
					new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), getString(R.string.recharge_card_number_null), true, false, false).show();
					etCardNum.requestFocus();
					return;
				}
				if (StringTools.isNull(cardPassword)) {
					new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), getString(R.string.recharge_card_password_null), true, false, false).show();
					etCardPwd.requestFocus();
					return;
				}
				final TalvimexDialog mDialog = new TalvimexDialog(this, null, getString(R.string.recharge_title), getString(R.string.recharge_recharging), false, true);
				mDialog.show();
				// The recharge call runs off the UI thread. Its result cannot touch views here, so
				// it travels as a Message whose Bundle holds the text under DATA_RECHARGE_RESULT.
				new Thread("rechage") {
					@Override
					public void run() {
						super.run();
						final String msg = AbstractCallBack.getInstance().recharge(user, cardNum, cardPassword, MyConfig.RECHARGE_TYPE_SYSTEM, amount);
						Message message = Message.obtain();
						message.what = RECHARGE_RESULT;
						Bundle data = new Bundle();
						data.putString(DATA_RECHARGE_RESULT, msg);
						message.setData(data);
						handle.sendMessage(message);
						if (mDialog != null) {
							mDialog.dismiss();
						}
					}

				}.start();

				break;
			case R.id.btn_cancel:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * RECHARGE_RESULT is the only what code that handle acts on. Any other message falls to
	 * default and is ignored.
	 */
	private final int RECHARGE_RESULT = 0;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";
	
	/**
	 * The Handler is created as a field while the activity is constructed on the main thread, so
	 * handleMessage runs there and may build dialogs. The recharge text is shown as returned,
	 * without parsing.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case RECHARGE_RESULT:
					final String result = msg.getData().getString(DATA_RECHARGE_RESULT);
					new TalvimexDialog(ActivityRecharge.this, null, getString(R.string.recharge_dg_title), result,
						true, false, false).show();
					break;

				default:
					break;
			}
		}
	};

}
