/*
 * Recharge form for one card type, chosen by the Intent that starts it: RECHARGE_TYPE_SYSTEM, _YD,
 * _LT or _DX from MyConfig. onCreate reads the type from the DATA_MONEY_TYPE extra, builds the
 * views, then sets the title, description and input hints for that type. On confirm, onClick maps
 * the chosen spinner label to its amount value and checks the fields. For the three carrier types
 * it also checks exact card number and password lengths. It then runs AbstractCallBack.recharge on
 * a worker thread with that type, and the handle field shows the returned text in a dialog on the
 * UI thread.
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
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;
import talvimex.sip.utils.StringTools;

/**
 * 移动点卡充值界面
 * 
 * 
 */
public class ActivityRechargeMobile extends Activity implements View.OnClickListener {

	private EditText etNumber, etCardNum, etCardPwd;
	private TextView vTitle, vDescription;
	private Spinner sp_card_amount;

	ArrayList<String> card_amount_list = new ArrayList<String>();
	ArrayAdapter<String> adapter_card_amount;

	/**
	 * Holds the DATA_MONEY_TYPE extra, read once in onCreate. It drives the hints, the length
	 * checks and the type passed to recharge.
	 */
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recharge_mobile);
		// getExtras is used without a null check, so this screen expects to be started with the
		// type extra, as ActivityRecharges does.
		Bundle bundle = this.getIntent().getExtras();
		mType = bundle.getString(ConstValues.DATA_MONEY_TYPE);
		if(StringTools.isNull(mType)){
			finish();
		}
		initView();
		// initView must run first, because the branches below write to vTitle, vDescription and
		// the card fields it looks up. A type matching none of the four constants keeps the
		// layout's own title, description and hints.
		if(mType.equals(MyConfig.RECHARGE_TYPE_SYSTEM)){
			vTitle.setText(R.string.fun_recharge);
			// The system type clears both hints and leaves the description unchanged.
			etCardNum.setHint("");
			etCardPwd.setHint("");
		}else if(mType.equals(MyConfig.RECHARGE_TYPE_YD)){
			vTitle.setText(R.string.fun_recharge_cmcc);
			vDescription.setText("提示：\n此卡必须为中国移动公司发行的全国卡，卡号为17位，密码18位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
			etCardNum.setHint("请输入17位卡号");
			etCardPwd.setHint("请输入18位密码");
		}else if(mType.equals(MyConfig.RECHARGE_TYPE_LT)){
			vTitle.setText(R.string.fun_recharge_unicom);
			vDescription.setText("提示：\n此卡必须为中国联通公司发行的全国卡，卡号为15位，密码19位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
			etCardNum.setHint("请输入15位卡号");
			etCardPwd.setHint("请输入19位密码");
		}else if(mType.equals(MyConfig.RECHARGE_TYPE_DX)){
			vTitle.setText(R.string.fun_recharge_telcom);
			vDescription.setText("提示：\n此卡必须为中国电信公司发行的全国卡，面值只支持50元、100元才能充值，卡号为15位，密码19位，所填的金额必须与充值卡面额一致，否则由此带来的损失，本公司概不负责。");
			etCardNum.setHint("请输入15位卡号");
			etCardPwd.setHint("请输入19位密码");
		}
	}

	public void initView() {
		vTitle = (TextView)findViewById(R.id.sys_title_txt);
		vDescription = (TextView)findViewById(R.id.tv_description);
		etNumber = (EditText) findViewById(R.id.et_number);
		etCardNum = (EditText) findViewById(R.id.et_card_number);
		etCardPwd = (EditText) findViewById(R.id.et_card_pwd);
		etNumber.setText(CallBackPreferencesWrapper.getInstance().getPhoneNumber());
		
		sp_card_amount = (Spinner) findViewById(R.id.spinner_amount);
		// Labels come from array_amount, and array_amount_value at the same index holds the value
		// sent to the server. Both arrays must keep the same order and length.
		String[] ls = getResources().getStringArray(R.array.array_amount);
		for (int i = 0; i < ls.length; i++) {
			card_amount_list.add(ls[i]);
		}
		adapter_card_amount = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, card_amount_list);
		adapter_card_amount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_card_amount.setAdapter(adapter_card_amount);
		sp_card_amount.setPrompt("充值金额");

		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				final String number = etNumber.getText().toString();
				final String cardNum = etCardNum.getText().toString();
				final String cardPassword = etCardPwd.getText().toString();
				final String amountLabel = sp_card_amount.getSelectedItem().toString();

				// Example: picking the third label gives indexOf 2, so the amount is
				// array_amount_value[2]. indexOf returns the first equal label, so repeated labels
				// all map to the earliest one's value. This lookup runs before the empty-field
				// checks.
				int amountIndex = card_amount_list.indexOf(amountLabel);
				final String amount = getResources().getStringArray(R.array.array_amount_value)[amountIndex];

				// Empty fields are rejected in order: number, card number, password. Each shows a
				// dialog, focuses the field and stops.
				if (StringTools.isNull(number)) {
					new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), getString(R.string.recharge_number_null), true, false, false).show();
					etNumber.requestFocus();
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
				
				// Per-type length rules: YD needs a 17-character card number and an 18-character
				// password, while LT and DX both need 15 and 19. The system type skips these
				// checks. Lengths count characters, not digits.
				if(mType.equals(MyConfig.RECHARGE_TYPE_YD)){
					if(cardNum.length() != 17){
						new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), "卡号位数不对！", true, false, false).show();
						etCardNum.requestFocus();
						return;
					}
					if(cardPassword.length() != 18){
						new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), "密码位数不对！", true, false, false).show();
						etCardPwd.requestFocus();
						return;
					}
				}else if(mType.equals(MyConfig.RECHARGE_TYPE_LT)){
					if(cardNum.length() != 15){
						new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), "卡号位数不对！", true, false, false).show();
						etCardNum.requestFocus();
						return;
					}
					if(cardPassword.length() != 19){
						new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), "密码位数不对！", true, false, false).show();
						etCardPwd.requestFocus();
						return;
					}
				}else if(mType.equals(MyConfig.RECHARGE_TYPE_DX)){
					if(cardNum.length() != 15){
						new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), "卡号位数不对！", true, false, false).show();
						etCardNum.requestFocus();
						return;
					}
					if(cardPassword.length() != 19){
						new TalvimexDialog(this, null, getString(R.string.recharge_dg_title), "密码位数不对！", true, false, false).show();
						etCardPwd.requestFocus();
						return;
					}
				}
				
				// The progress dialog and the worker start only after every check passes. The
				// worker sends mType itself as the recharge type.
				final TalvimexDialog mDialog = new TalvimexDialog(this, null, getString(R.string.recharge_title), getString(R.string.recharge_recharging), false, true);
				mDialog.show();
				new Thread("rechage") {
					@Override
					public void run() {
						super.run();
						final String msg = AbstractCallBack.getInstance().recharge(number, cardNum, cardPassword, mType, amount);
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
	 * The what code set by the worker and matched by handle; DATA_RECHARGE_RESULT is the Bundle
	 * key for the text.
	 */
	private final int RECHARGE_RESULT = 670;
	private final String DATA_RECHARGE_RESULT = "data.recharge.result";

	/**
	 * Runs on the main thread, where the activity is constructed, and shows the recharge reply as
	 * returned in a dialog.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case RECHARGE_RESULT:
					final String result = msg.getData().getString(DATA_RECHARGE_RESULT);
					new TalvimexDialog(ActivityRechargeMobile.this, null, getString(R.string.recharge_dg_title), result, true, false, false).show();
					break;
				default:
					break;
			}
		}
	};

}
