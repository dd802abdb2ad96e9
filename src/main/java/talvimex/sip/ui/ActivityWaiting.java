/*
 * Shows the number being called back and starts AsyncCallBack for it as soon as the screen opens;
 * the cancel button only closes the screen. The static instance lets CallStatusReceiver finish
 * this screen when the phone rings.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jc.sanqitongsip.R;

import talvimex.sip.utils.AsyncCallBack;
import talvimex.sip.utils.ConstValues;

public class ActivityWaiting extends Activity {
	private static ActivityWaiting instance;
	public TextView tvStatus;

	public static ActivityWaiting getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_waiting);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		String number = getIntent().getStringExtra(ConstValues.DATA_CONTACT_NUMBER);
		((TextView) findViewById(R.id.tv_number)).setText(number);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new AsyncCallBack().execute(number);
	}

	@Override
	protected void onDestroy() {
		// Cleared only when it still points to this activity, so a newer waiting screen keeps its
		// reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
