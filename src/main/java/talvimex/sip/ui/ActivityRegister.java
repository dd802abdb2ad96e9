/*
 * Account registration form with a number, a password and its confirmation, and an optional
 * referrer, gated by an agreement checkbox. onClick checks the checkbox, then the number, the
 * password and the confirmation match, and runs AbstractCallBack.register on a worker thread. The
 * returned text reaches the handle field on the UI thread. A reply containing 注册成功 gets a dialog
 * whose OK broadcasts ACTION_REGISTER with the number and password inside this package and closes
 * the screen; any other reply is only shown.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import jc.sanqitongsip.R;

import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

/**
 * 注册界面
 * 
 */
public class ActivityRegister extends Activity implements View.OnClickListener {

	private EditText etNumber, etPwd, etPwdCfm, etRefer;
	private CheckBox cbXY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register);
		initView();
	}

	public void initView() {
		etNumber = (EditText) findViewById(R.id.et_number);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdCfm = (EditText) findViewById(R.id.et_pwd_cfm);
		etRefer = (EditText) findViewById(R.id.et_refer);
		cbXY = (CheckBox) findViewById(R.id.cb_xieyi);

		// The number field starts from the phone number held by MyApplication.
		etNumber.setText(MyApplication.getInstance().getPhoneNumber());
		
		this.findViewById(R.id.btn_ok).setOnClickListener(this);
		this.findViewById(R.id.btn_cancel).setOnClickListener(this);
		this.findViewById(R.id.tv_xieyi).setOnClickListener(this);
		((TextView) this.findViewById(R.id.sys_title_txt)).setText(getString(R.string.register_title));
		
		// Sets the checkbox image once to match its starting state, because the custom on/off
		// drawables replace the default button. The listener below keeps the image in step after
		// each toggle.
		if(cbXY.isChecked()){
			cbXY.setButtonDrawable(R.drawable.checkbox_on);
		}else{
			cbXY.setButtonDrawable(R.drawable.checkbox_off);
		}
		
		cbXY.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					buttonView.setButtonDrawable(R.drawable.checkbox_on);
				} else{
					buttonView.setButtonDrawable(R.drawable.checkbox_off);
				}
			}
		});
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				// Without the agreement tick, no field is read or checked.
				if(!cbXY.isChecked()){
					new TalvimexDialog(this, null, getString(R.string.register_dg_title), "勾选“同意购买协议”才能注册！", true, false, false).show();
					break;
				}
				final String number = etNumber.getText().toString();
				final String pwd = etPwd.getText().toString();
				final String pwdCfm = etPwdCfm.getText().toString();
				final String refer;
				// An empty referrer field is sent as "153"; otherwise the typed text is used.
				if (StringTools.isNull(etRefer.getText().toString())) {
					refer = "153";
				} else {
					refer = etRefer.getText().toString();
				}

				if (StringTools.isNull(number)) {
					new TalvimexDialog(this, null, getString(R.string.register_dg_title), getString(R.string.register_number_null), true, false, false).show();
					etNumber.requestFocus();
					return;
				}

				if (StringTools.isNull(pwd)) {
					new TalvimexDialog(this, null, getString(R.string.register_dg_title), getString(R.string.register_pwd_null), true, false, false).show();
					etPwd.requestFocus();
					break;
				}

				// The confirmation must equal the password exactly, so a filled password with an
				// empty confirmation stops here.
				if (!pwd.equals(pwdCfm)) {
					new TalvimexDialog(this, null, getString(R.string.register_dg_title), getString(R.string.register_pwd_not_same), true, false, false).show();
					etPwdCfm.requestFocus();
					break;
				}

				// The same referrer value fills both of register's last two arguments.
				final TalvimexDialog mRegisterDialog = new TalvimexDialog(this, null, getString(R.string.title_warning), getString(R.string.register_registing), false, true);
				mRegisterDialog.show();
				new Thread("register") {
					@Override
					public void run() {
						super.run();
						final String msg = AbstractCallBack.getInstance().register(number, pwd, refer, refer);
						Message message = Message.obtain();
						message.what = REGISTER_RESULT;
						Bundle data = new Bundle();
						data.putString(DATA_REGISTER_RESULT, msg);
						message.setData(data);
						// Here the progress dialog is dismissed before the result message is sent
						// to handle.
						if (mRegisterDialog != null) {
							mRegisterDialog.dismiss();
						}
						handle.sendMessage(message);
					}
				}.start();
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.tv_xieyi:
				ActivityWebView.startWebActivity(this, "同意购买协议", "file:///android_asset/protocol.html");
				break;
			default:
				break;
		}
	}

	private final int REGISTER_RESULT = 200;
	private final String DATA_REGISTER_RESULT = "data.register.result";

	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REGISTER_RESULT:
					final String result = msg.getData().getString(DATA_REGISTER_RESULT);
					// Success is detected only by the substring 注册成功 in the returned text. Any
					// other text is shown in a plain dialog, and the screen stays open.
					if (result.indexOf("注册成功") > -1) {
						new TalvimexDialog(ActivityRegister.this, new TalvimexDialog.TalvimexDialogListener() {
							@Override
							public void onOkClick() {
								// The broadcast is limited to this app's package. It carries a
								// two-element array, number then password, read from the fields at
								// the moment OK is tapped.
								Intent i = new Intent(ConstValues.ACTION_REGISTER);
								i.setPackage(getPackageName());
								i.putExtra(ConstValues.ACTION_REGISTER_DATA, new String[] { etNumber.getText().toString(),
									etPwd.getText().toString() });
								sendBroadcast(i);
								finish();
							}

							@Override
							public void onCancelClick() {

							}
						}, getString(R.string.register_dg_title), result, true, false, false).show();
					} else {
						new TalvimexDialog(ActivityRegister.this, null, getString(R.string.register_dg_title), result, true, false, false).show();
					}
					break;
				default:
					break;
			}
		}
	};
}
