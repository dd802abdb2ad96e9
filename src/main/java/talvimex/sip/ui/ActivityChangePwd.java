/*
 * Screen for changing the account password. The account, old, new and confirmation fields are
 * checked locally before a background thread sends the change request. The reply string comes back
 * through a Handler message on the UI thread. There a dialog shows it, and if it equals the
 * success text, the new password is also saved to preferences.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import jc.sanqitongsip.R;

import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivityChangePwd extends Activity implements View.OnClickListener{

	/**
	 * The what code that tags the single message the worker thread posts to handle.
	 */
	private final int CHANGE_PWD_RESULT = 0;
	
	/**
	 * Bundle key under which the worker stores the reply text.
	 */
	private final String DATA_CHANGE_PWD_RESULT = "data.changepwd.result";
	
	private EditText etUser;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etNewPwdCfm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initView();
	}
	
	public void initView(){
		etUser = (EditText) findViewById(R.id.change_pwd_user_edit);
		etOldPwd = (EditText) findViewById(R.id.change_pwd_old_edit);
		etNewPwd = (EditText) findViewById(R.id.change_pwd_new_edit);
		etNewPwdCfm = (EditText) findViewById(R.id.change_pwd_new_cfm_edit);
		
		// Fills the account field with the stored phone number; the user can still edit it.
		String num = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		etUser.setText(num);
		
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Values are trimmed, so input made only of spaces counts as empty. They are final so
			// the worker thread can capture them.
			final String user = etUser.getText().toString().trim();
			final String oldPwd = etOldPwd.getText().toString().trim();
			final String newPwd = etNewPwd.getText().toString().trim();
			String newPwdCfm = etNewPwdCfm.getText().toString().trim();
			
			// Checks run in order and stop at the first failure, which shows its message and
			// focuses the field. For example, new "abc" with confirmation "abd" stops at the
			// mismatch check before the old and new passwords are compared.
			if(user.length()<1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_user_null), true, false, false).show();
				etUser.requestFocus();
				break;
			}
			if(oldPwd.length()<1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_old_null), true, false, false).show();
				etOldPwd.requestFocus();
				break;
			}
			if(newPwd.length()<1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_null), true, false, false).show();
				etNewPwd.requestFocus();
				break;
			}
			if(newPwdCfm.length()<1){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_cfm_null), true, false, false).show();
				etNewPwdCfm.requestFocus();
				break;
			}
			if(!(newPwd.equals(newPwdCfm))){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_not_same), true, false, false).show();
				etNewPwdCfm.requestFocus();
				break;
			}
			if(newPwd.equals(oldPwd)){
				new TalvimexDialog(this, null, getString(R.string.change_pwd_dg_title), getString(R.string.change_pwd_new_old_same), true, false, false).show();
				etNewPwd.requestFocus();
				break;
			}
			
			// This progress dialog stays up while the request runs; the worker dismisses it after
			// posting the result.
			final TalvimexDialog mDialog = new TalvimexDialog(this, null, getString(R.string.change_pwd_title), getString(R.string.change_pwd_changing), false, true);
			mDialog.show();
			new Thread("changepwd") {
				@Override
				public void run() {
					super.run();
					// The request blocks, which is why it runs off the UI thread; the reply is
					// forwarded as it comes.
					String value = AbstractCallBack.getInstance().changePassword(user, oldPwd, newPwd);
					Message message = Message.obtain();
					message.what = CHANGE_PWD_RESULT;

					Bundle data = new Bundle();
					data.putString(DATA_CHANGE_PWD_RESULT, value);
					message.setData(data);

					handle.sendMessage(message);
					if(mDialog!=null){
						mDialog.dismiss();
					}
				}
			}.start();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
	
	/**
	 * Handles messages on the thread that created the activity, so the dialog and the preference
	 * write happen on the UI thread.
	 */
	private Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_PWD_RESULT:
				String result = msg.getData().getString(DATA_CHANGE_PWD_RESULT);
				// Success is recognized only by the reply matching the localized success string.
				// Any other text is shown in the dialog and nothing is saved.
				if(result.equals(getString(R.string.change_pwd_success))){
					// Reads the new password from the field again rather than using the worker's
					// copy.
					CallBackPreferencesWrapper.getInstance().setPreferenceStringValue("pref_passwd_key", etNewPwd.getText().toString().trim());
				}
				new TalvimexDialog(ActivityChangePwd.this, null, getString(R.string.change_pwd_dg_title), result, true, false, false).show();
				break;

			}
		}

	};
}
