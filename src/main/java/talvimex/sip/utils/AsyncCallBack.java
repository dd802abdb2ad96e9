/*
 * Places a callback call off the UI thread, then reports the outcome in whichever screen is open.
 * doInBackground reads the caller number from preferences, optionally logs the dialed number as an
 * outgoing call, and asks the shared AbstractCallBack to place the call. onPostExecute runs on the
 * UI thread and tells the result apart by comparing it with string resources: a missing-caller
 * message, a success message, or anything else. The cache is cleared afterwards in every case.
 */
package talvimex.sip.utils;

import android.os.AsyncTask;
import android.provider.CallLog;
import android.widget.Toast;

import jc.sanqitongsip.R;

import talvimex.sip.models.MyCallLogInfo;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.TalvimexDialog;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;

public class AsyncCallBack extends AsyncTask<String, String, String> {

	private String caller_id = "";
	private String dail_number = "";
	
	@Override
	protected String doInBackground(String... params) {
		caller_id = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		// Only the first parameter is read, and it is the number to dial.
		dail_number = params[0];
		// The call-log entry is written before the call request is made, so it is recorded even if
		// the call later fails.
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("integrate_with_native_calllogs"))
		{
			MyCallLogInfo info = new MyCallLogInfo(MyApplication.getContext());
			info.setNumber(dail_number);
			info.setType(CallLog.Calls.OUTGOING_TYPE);
			info.insertCallLog( true);
		}
		return AbstractCallBack.getInstance().call(caller_id, dail_number);
	}

	@Override
	protected void onPostExecute(String aResult) {
		super.onPostExecute(aResult);
		// The caller-missing message opens a warning dialog whose OK button logs the user out. If
		// the home tab is not open, only a toast is shown.
		if (aResult.equals(MyApplication.getContext().getString(R.string.call_caller_null)))
		{
			if (TabHomeActivity.getInstance() != null) {
				TalvimexDialog dialog = new TalvimexDialog(TabHomeActivity.getInstance(), new TalvimexDialog.TalvimexDialogListener(){

					@Override
					public void onOkClick() {
						TabHomeActivity.getInstance().logout();
					}

					@Override
					public void onCancelClick() {
						
					}}
						,MyApplication.getContext().getString(R.string.title_warning) , aResult, true, false, false);
				dialog.show();
			}
			else
			{
				Toast.makeText(MyApplication.getContext(), aResult, Toast.LENGTH_LONG).show();
			}
		}
		else if(aResult.equals(MyApplication.getContext().getString(R.string.call_success)))
		{
			// On success, the status receiver is switched to listening before the waiting screen
			// shows the message.
			CallStatusReceiver.bListen = true;
			if (ActivityWaiting.getInstance()!=null)
				ActivityWaiting.getInstance().tvStatus.setText(aResult);
		}
		else
		{
			// Any other result goes to the waiting screen if it is open, otherwise to a warning
			// dialog with no listener on the home tab, otherwise to a toast.
			if (ActivityWaiting.getInstance()!=null)
			{
				ActivityWaiting.getInstance().tvStatus.setText(aResult);
			}
			else if (TabHomeActivity.getInstance() != null) {
				TalvimexDialog dialog = new TalvimexDialog(TabHomeActivity.getInstance(), null
						,MyApplication.getContext().getString(R.string.title_warning) , aResult, true, false, false);
				dialog.show();
			}
			else
			{
				Toast.makeText(MyApplication.getContext(), aResult, Toast.LENGTH_LONG).show();
			}
		}
		
		// Runs after every branch, whatever the result was.
		MyCacheManager.clearCache(MyApplication.getContext());
	}

}
