/*
 * Splash screen that runs startup work on a worker thread. The worker fills the database through
 * DBAdapter, calls AbstractCallBack's init, then posts a message to the UI thread. That message
 * opens TabHomeActivity and finishes the splash screen. Both result codes lead to the same screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jc.sanqitongsip.R;

import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.AbstractCallBack;

public class ActivityLauncher extends Activity {
	private static ActivityLauncher instance;
	
	/**
	 * Read by the worker after init to decide which message code it posts.
	 */
	public static boolean isValid = true;

	public static final ActivityLauncher getInstance(){
		return instance;
	}
	private final int INIT_SUCCESS = 0;
	private final int INIT_ERROR = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		// Static reference returned by getInstance; onDestroy clears it.
		instance = this;

		new Thread("init") {
			@Override
			public void run() {
				super.run();
				DBAdapter adapter = new DBAdapter(ActivityLauncher.this);
				adapter.open();
				adapter.insertData();
				adapter.close();
				
				AbstractCallBack.getInstance().init();
				if(isValid){
					mHandler.sendEmptyMessage(INIT_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(INIT_ERROR);
				}
			}
		}.start();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_SUCCESS:
				onServiceReady();
				break;
			case INIT_ERROR:
				onServiceReady();
				break;
			}
		}
	};
	
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
	
	protected void onServiceReady() {
		// Forwards the launching intent's data URI to the home activity.
		startActivity(new Intent(this, TabHomeActivity.class).setData(getIntent().getData()));
		finish();
	}
}
