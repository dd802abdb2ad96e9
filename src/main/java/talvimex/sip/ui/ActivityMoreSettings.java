/*
 * Settings screen with two preference check boxes and two actions: opening password change and
 * running a manual update check. The update check shows a progress dialog held in the public
 * dialog field, then starts UpdateService with a request for a result dialog. That field and
 * getInstance leave the dialog reachable from outside the class. Each check box carries its
 * preference key in its tag, so one change listener saves any box.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import jc.sanqitongsip.R;

import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

public class ActivityMoreSettings extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private static ActivityMoreSettings instance;
	public TalvimexDialog dialog;

	public static final ActivityMoreSettings getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_settings);
		instance = this;
		findViewById(R.id.tv_change_pwd).setOnClickListener(this);
		findViewById(R.id.tv_update).setOnClickListener(this);
		initCheckBox(R.id.cb_use_sip, "PREF_USE_SIP_KEY");
		initCheckBox(R.id.cb_intercept, "pre_is_enable");
	}

	/** The box shows the preference named by its tag and saves it on change. */
	private void initCheckBox(int id, String key) {
		CheckBox cb = (CheckBox) findViewById(id);
		// Unset keys use the defaults in CallBackPreferencesWrapper: true for "pre_is_enable" and
		// false for "PREF_USE_SIP_KEY".
		boolean isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(key);
		cb.setTag(key);
		cb.setButtonDrawable(isChecked ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		cb.setChecked(isChecked);
		// The listener is attached after setChecked, so setting the initial state does not write
		// back to preferences.
		cb.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_pwd:
			startActivity(new Intent(this, ActivityChangePwd.class));
			break;
		case R.id.tv_update:
			// Inside a parent activity such as a tab host, the parent is used as the dialog
			// context; otherwise this activity is used.
			dialog = new TalvimexDialog(getParent() == null ? this : getParent(), null, getString(R.string.title_warning), getString(R.string.more_update_checking), false, true);
			dialog.show();
			Intent t = new Intent(this, UpdateService.class);
			t.putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
			startService(t);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The key comes from the tag that initCheckBox set, and the drawable is swapped by hand to
		// match the new state.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue((String) buttonView.getTag(), isChecked);
		buttonView.setButtonDrawable(isChecked ? R.drawable.checkbox_on : R.drawable.checkbox_off);
	}
}
