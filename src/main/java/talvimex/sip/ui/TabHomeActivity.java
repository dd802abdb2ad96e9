/*
 * Hosts the app's main screen of four tabs (dialer, phone book, recharge, more settings) and
 * coordinates login, push registration, update checks and the SIP service binding around it. On
 * create, a user who has logged in before gets the tabs at once; anyone else gets the login
 * screen, launched for a result, and an OK result runs the same tab-building path. Each resume
 * registers the update receiver and, when the SIP preference is on, starts and binds the SIP
 * service; each pause undoes both. A static instance lets other screens reach this activity, for
 * example to put a number in the dialer or to exit.
 */
package talvimex.sip.ui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.csipsimple.ui.prefs.PrefsMy;
import com.csipsimple.utils.PreferencesProviderWrapper;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import jc.sanqitongsip.R;

import talvimex.sip.api.ISipService;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.services.UpdateService;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.MyConfig;

/**
 * Tab indicators are styled by hand in selectDialerTab and onTabChanged, which both assume the
 * order set by fillTabHost: dialer, contacts, recharge and settings at child indices 0 to 3.
 */
@SuppressWarnings("deprecation")
public class TabHomeActivity extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Request code that, when returned to onActivityResult, asks the SIP service by broadcast to
	 * restart.
	 */
	private static final int CHANGE_PREFS = 1;
	/**
	 * Request code for the login screen; an OK result builds the tabs, and any other result exits
	 * through exit().
	 */
	public static final int FIRST_LOGIN_ACTIVITY = 101;

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	/**
	 * Index of the tab selected last, updated in onTabChanged; the dialer tab's click listener
	 * uses it to tell a tap on the already selected dialer from a switch to it.
	 */
	private int mCurSelectTabIndex = 0;
	private static final int COLOR_INACTIVE = Color.WHITE;
	/**
	 * ARGB colour of the selected tab's label; inactive labels use white.
	 */
	private static final int COLOR_ACTIVE = 0xFF6FC3E9;
	
	/**
	 * Tab tags; onTabChanged compares them case-insensitively with the tab id to pick the
	 * indicator to highlight.
	 */
	public static final String CONTACT_TAB = "contact";
	public static final String CONGZHI_TAB = "congzhi";
	public static final String DIALER_TAB = "dialer";
	public static final String PARAM_TAB = "settings";
	public static boolean bRun = true;

	private PreferencesProviderWrapper prefProviderWrapper;

	private BroadcastReceiver receiver;

	/**
	 * Binder proxy to the SIP service, set in onServiceConnected only while the SIP preference is
	 * on and cleared on disconnect; disconnect() treats a non-null value as a reason to broadcast
	 * an unregister request.
	 */
	public ISipService service;
	/**
	 * Set in onCreate and cleared when the activity is finishing on pause or in exit(); the static
	 * accessors return 0, or fail, while it is null.
	 */
	private static TabHomeActivity instance;
	/**
	 * Read on each onCreate from MyConfig; together with the SIP preference it decides whether the
	 * settings menu item is shown.
	 */
	private static boolean useMenuSettings; 
	
	public static final TabHomeActivity getInstance(){
		return instance;
	}

	/**
	 * Width of the default display in pixels, or 0 before an instance exists or after it was
	 * cleared.
	 */
	public static int getWindowWidth() {
		return instance == null ? 0 : instance.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getWindowHeight() {
		return instance == null ? 0 : instance.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefProviderWrapper = new PreferencesProviderWrapper(this);
		
		// Set before the tabs or the login screen start, so code reached from them finds a
		// non-null instance.
		instance = this;
		setContentView(R.layout.activity_main);
		
		mTabHost = getTabHost();
		mTabWidget = mTabHost.getTabWidget();
		useMenuSettings = MyConfig.useMenuSettings();
		// True once a login has succeeded; logout() clears it, so the next launch opens the login
		// screen first.
		boolean mIsLogin = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_launch_suceeded_once_key");
		if (mIsLogin) {
			fillTabHost();
			initPush();
			// Only in SIP mode are the current phone number, password and domain saved as an
			// account through MyConfig.
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY")) {
				String d = AbstractCallBack.getInstance().getDomain();
				
				// 存储当前登录用户
				MyConfig.saveAccount(this, 
						CallBackPreferencesWrapper.getInstance().getPhoneNumber(),
						CallBackPreferencesWrapper.getInstance().getPassword(),
						d);
			}
		} else{
			// The tabs stay empty until the login screen returns; onActivityResult then builds
			// them or exits.
			startActivityForResult(new Intent(this, ActivityLogin.class), FIRST_LOGIN_ACTIVITY);
		}

		// Created here but registered for ACTION_UPDATE only in onResume and unregistered in
		// onPause.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConstValues.ACTION_UPDATE)) {
					try {
						UpdateInfo info = (UpdateInfo) intent
								.getSerializableExtra(ConstValues.DATA_UPDATEINFO);
						// Defaults to true, so an update broadcast without this extra shows the
						// no-update notice.
						boolean bShowDialog = intent.getBooleanExtra(
								ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
						// Any dialog left open by the more-settings screen is dismissed before an
						// update result is shown.
						if (ActivityMoreSettings.getInstance() != null && ActivityMoreSettings.getInstance().dialog != null)
							ActivityMoreSettings.getInstance().dialog.dismiss();
						// A null UpdateInfo means there is no newer version; the notice appears
						// only when requested and while the login screen is not showing.
						if (info == null) {
							// 否则当前已经是最高版本
							if (bShowDialog) {
								if (ActivityLogin.getInstance() == null) {
									new TalvimexDialog(TabHomeActivity.this, null, getString(R.string.title_warning),
											getString(R.string.download_no_update), true, false, false).show();
								} 
							}
						} else {
							// 验证apk是否合法或是否存在
							final DownLoadManager dm = new DownLoadManager(TabHomeActivity.this, info, bShowDialog);
							// DownLoadManager checks the announced package and carries on from
							// there, with bShowDialog passed on to it.
							dm.check(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};
		
		// Starts an update check with the result dialog off, so a no-update answer stays silent
		// and only a found update reaches the user through the receiver.
		Intent t = new Intent(this, UpdateService.class);
		t.putExtra(ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, false);
		startService(t);
	}

	/**
	 * Message sent to the log handler from the push registration callback; initPush obtains it
	 * once per call.
	 */
	Message m = null;
	
	/**
	 * Registers this device for push messages, using the user's phone number as the account, and
	 * logs the outcome through a Handler created here on the main thread, so the log line is
	 * written on that thread.
	 */
	private void initPush() {
		XGPushConfig.enableDebug(this, false);

		Handler mShowLogHandler = new HandlerExtension(this);

		m = mShowLogHandler.obtainMessage();

		XGPushManager.registerPush(getApplicationContext(),
				CallBackPreferencesWrapper.getInstance().getPhoneNumber(), 
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.i("TPush", "+++ register push sucess. token:" + data);
						m.obj = "+++ register push sucess. token:" + data;
						m.sendToTarget();
						
						CacheManager.getRegisterInfo();
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.i("TPush", "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg);
						m.obj = "+++ register push fail. token:" + data
								+ ", errCode:" + errCode + ",msg:" + msg;
						m.sendToTarget();
					}

				});
	}

	@SuppressLint("HandlerLeak")
	private static class HandlerExtension extends Handler {
		HandlerExtension(TabHomeActivity activity) {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				Log.i("TPush", msg.obj.toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two request codes above are handled; the base class is called for every code
		// afterwards.
		switch (requestCode) {
		case CHANGE_PREFS:
			sendBroadcast(new Intent("sanqitongcall.sip.service.ACTION_SIP_REQUEST_RESTART"));
			break;
		case FIRST_LOGIN_ACTIVITY:
			// After a successful login the tabs are built, push is registered, and the dialer
			// refreshes its number and balance if it already exists.
			if (resultCode == RESULT_OK) {
				fillTabHost();
				initPush();
				if (ActivityDialer.getInstance() != null) {
					ActivityDialer.getInstance().setTitleNumber();
					ActivityDialer.getInstance().updateBalance();
				}
				selectDialerTab();
			} else {
				// Leaving the login screen with any result other than OK unregisters SIP and
				// finishes this activity.
				TabHomeActivity.exit();
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds the four tabs only once: the child count check makes later calls, such as after a
	 * second login, return without adding duplicates. The order of adding fixes the indices used
	 * elsewhere: dialer 0, contacts 1, recharge 2, settings 3.
	 */
	private synchronized void fillTabHost() {
		if (((TabWidget)findViewById(android.R.id.tabs)).getChildCount() > 0) return;
		
		// The dialer tab receives the data URI of the intent that launched this activity.
		startActivityInTab(DIALER_TAB, 
				new Intent(TabHomeActivity.this, ActivityDialer.class)
				.setData(this.getIntent().getData()), R.string.tab_dialer, R.drawable.ic_tab_dialer_nor);
		startActivityInTab(CONTACT_TAB, new Intent(this, FragmentPhoneBook.class),
				R.string.tab_contact, R.drawable.ic_tab_contacts_nor);
		startActivityInTab(CONGZHI_TAB, new Intent(this, ActivityRecharges.class), 
				R.string.tab_congzhi, R.drawable.ic_tab_recharge_nor);
		startActivityInTab(PARAM_TAB, new Intent(this,
				ActivityMoreSettings.class), R.string.tab_more, R.drawable.ic_tab_settings_nor);

		// 监听变化
		mTabHost.setOnTabChangedListener(this);

		// A tap on the dialer tab while it is already selected toggles the number pad and then
		// sets the arrow from the pad's new visibility: GONE shows the down icon, anything else
		// the up icon. Every tap then selects the dialer tab.
		mTabWidget.getChildAt(0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mCurSelectTabIndex == 0) {
							ActivityDialer.getInstance().switchNumberpad();
							LinearLayout view = (LinearLayout) mTabWidget.getChildAt(0);
							ImageView iv = (ImageView) view.getChildAt(0);
							
							View core = ActivityDialer.getInstance().findViewById(R.id.Dialer);
							if (core.getVisibility() == View.GONE) {
								iv.setImageResource(R.drawable.ic_tab_dialer_down_sel);
							} else {
								iv.setImageResource(R.drawable.ic_tab_dialer_up_sel);
							}
							((TextView) view.getChildAt(1)).setTextColor(COLOR_ACTIVE);
						}
						mTabHost.setCurrentTab(0);
					}
				});

		// The first tab added is already current and the listener was attached after it, so no
		// change event styles it; this call applies the selected look directly.
		selectDialerTab();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Undoes the registration made in onResume.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// The static instance is dropped only when the activity is really going away, not on a
		// plain pause.
		if (isFinishing()) {
			instance = null;
		}

		// Unbinding is tried only in SIP mode, and any exception, such as unbinding a connection
		// that was never bound, is ignored.
		try {
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY")) {
				unbindService(connection);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		// The welcome item is always hidden; settings shows only when MyConfig allows menu
		// settings and SIP mode is on.
		menu.findItem(R.id.menu_welcome).setVisible(false);
		menu.findItem(R.id.menu_settings).setVisible(
				useMenuSettings && 
				CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY"));

		return true;
	}

	/**
	 * Clears the logged-in flag so a later launch opens the login screen, opens that screen now
	 * for a result, and unregisters SIP without finishing this activity.
	 */
	public void logout() {
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_launch_suceeded_once_key", false);
		startActivityForResult(new Intent(TabHomeActivity.this,
				ActivityLogin.class), FIRST_LOGIN_ACTIVITY);
		disconnect(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			intent = new Intent(this, PrefsMy.class);
			startActivity(intent);
			break;
		case R.id.menu_welcome:
			startActivity(new Intent(this, ActivityWelcome.class));
			break;
		case R.id.menu_logout:
			logout();
			break;
		case R.id.menu_exit: // Exit
			exit();
			break;
		default:
			break;
		}
		// Returning false lets the menu event go on to further handlers, even when an item above
		// handled it.
		return false;
	}

	/**
	 * When SIP mode is on or a service binding exists, it marks has_been_quit and broadcasts an
	 * unregister request that names this activity; with quit true it also finishes the activity.
	 */
	public void disconnect(boolean quit){
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY") || service != null) {
			prefProviderWrapper.setPreferenceBooleanValue(
					"has_been_quit", true);

			Intent intent = new Intent("sanqitongcall.sip.service.ACTION_OUTGOING_UNREGISTER");
			intent.putExtra("outgoing_activity", new ComponentName(this, TabHomeActivity.class));
			sendBroadcast(intent);
		}
		if (quit) {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bool = false;
		// A first press of Back, with no repeat, sends the user to the home screen instead of
		// finishing, so the tabs and their activities stay alive; other keys and repeats get the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			Intent intent= new Intent(Intent.ACTION_MAIN);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			bool = true;
		}else{
			bool = super.dispatchKeyEvent(event);
		}
		return bool;
	}

	/**
	 * Fills the dialer with a contact's address, name and photo, moves its cursor, then shows the
	 * dialer tab; the dialer activity must already exist.
	 */
	public void setAddressAndGoToDialer(String address, String name, Uri photo) {
		ActivityDialer.getInstance().setContactAddress(address, name, photo);
		ActivityDialer.getInstance().setAddressCursorIndex();
		
		selectDialerTab();
	}

	/**
	 * Shows the dialer tab with the selected look. The arrow points down when the pad view is GONE
	 * and up otherwise, and it also points up while the dialer activity does not exist yet.
	 */
	public void selectDialerTab() {
		mTabHost.setCurrentTabByTag(DIALER_TAB);
		LinearLayout view = (LinearLayout) mTabWidget.getChildAt(0);
		ImageView iv = (ImageView) view.getChildAt(0);
		
		if (ActivityDialer.getInstance() != null) {
			View core = ActivityDialer.getInstance().findViewById(R.id.Dialer);
			if (core.getVisibility() == View.GONE) {
				iv.setImageResource(R.drawable.ic_tab_dialer_down_sel);
			} else {
				iv.setImageResource(R.drawable.ic_tab_dialer_up_sel);
			}
		} else {
			iv.setImageResource(R.drawable.ic_tab_dialer_up_sel);
		}
		((TextView) view.getChildAt(1)).setTextColor(COLOR_ACTIVE);
		view.setBackgroundResource(R.color.bg_color);
	}
	
	public void selectRechargesTab() {
		mTabHost.setCurrentTabByTag(CONGZHI_TAB);
	}

	/**
	 * Each tab hosts a whole activity started from the intent, with a custom indicator built by
	 * composeLayout.
	 */
	private void startActivityInTab(String tag, Intent intent, int label, int resIcon) {
		TabHost.TabSpec spec = mTabHost.newTabSpec(tag).setIndicator(
				composeLayout(getString(label), resIcon)); // 选项上的布局
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	public View composeLayout(String label, int resIcon) {
		LinearLayout iconConteiner = new LinearLayout(this);
		// 设置为垂直布局
		iconConteiner.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = null;

		ImageView image = new ImageView(this);
		image.setImageResource(resIcon);

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		iconConteiner.addView(image, params);

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setText(label);
		text.setTextSize(12);
		// 设置边距
		text.setPadding(0, 0, 0, 2);
		text.setTextColor(COLOR_INACTIVE);

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);

		iconConteiner.addView(text, params);

		return iconConteiner;
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter(ConstValues.ACTION_UPDATE);
		registerReceiver(receiver, filter);

		// In SIP mode the has_been_quit flag is cleared, the service is started on a worker thread
		// and then bound; onPause unbinds it.
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY")) {
			prefProviderWrapper.setPreferenceBooleanValue(
					"has_been_quit", false);
			startSipService();
			bindService(new Intent("sanqitongcall.sip.service.SipService").setPackage(getPackageName()), connection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Keeps the service's binder proxy only if SIP mode is still on when the connection completes.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY")) {
				service = ISipService.Stub.asInterface(binder);
			}
		};

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		};
	};

	/**
	 * First resets all four indicators to the normal icon, the inactive colour and no background,
	 * then gives the one whose tag matches tabId the selected icon, the active colour and the
	 * background colour. For the dialer the arrow follows the pad: GONE gives the down icon,
	 * otherwise up.
	 */
	@Override
	public void onTabChanged(String tabId) {
		LinearLayout view = null;
		ImageView iv = null;
		// Recorded for the dialer tab's click listener.
		mCurSelectTabIndex = mTabHost.getCurrentTab();
		
		
		view = (LinearLayout) mTabWidget.getChildAt(0);
		iv = (ImageView) view.getChildAt(0);
		
		if (ActivityDialer.getInstance().findViewById(R.id.Dialer).getVisibility() == View.GONE) {
			iv.setImageResource(R.drawable.ic_tab_dialer_nor);
		} else {
			iv.setImageResource(R.drawable.ic_tab_dialer_nor);
		}
		
		((TextView) view.getChildAt(1)).setTextColor(COLOR_INACTIVE);
		view.setBackgroundResource(0);

		view = (LinearLayout) mTabWidget.getChildAt(1);
		((ImageView) view.getChildAt(0))
				.setImageResource(R.drawable.ic_tab_contacts_nor);
		((TextView) view.getChildAt(1)).setTextColor(COLOR_INACTIVE);
		view.setBackgroundResource(0);

		view = (LinearLayout) mTabWidget.getChildAt(2);
		((ImageView) view.getChildAt(0))
				.setImageResource(R.drawable.ic_tab_recharge_nor);
		((TextView) view.getChildAt(1)).setTextColor(COLOR_INACTIVE);
		view.setBackgroundResource(0);

		view = (LinearLayout) mTabWidget.getChildAt(3);
		((ImageView) view.getChildAt(0))
				.setImageResource(R.drawable.ic_tab_settings_nor);
		((TextView) view.getChildAt(1)).setTextColor(COLOR_INACTIVE);
		view.setBackgroundResource(0);

		
		if (tabId.equalsIgnoreCase(DIALER_TAB)) {
			view = (LinearLayout) mTabWidget.getChildAt(0);
			iv = (ImageView) view.getChildAt(0);
			
			if (ActivityDialer.getInstance().findViewById(R.id.Dialer).getVisibility() == View.GONE) {
				iv.setImageResource(R.drawable.ic_tab_dialer_down_sel);
			} else {
				iv.setImageResource(R.drawable.ic_tab_dialer_up_sel);
			}
			((TextView) view.getChildAt(1)).setTextColor(COLOR_ACTIVE);
			view.setBackgroundResource(R.color.bg_color);
		} else if (tabId.equalsIgnoreCase(CONTACT_TAB)) {
			view = (LinearLayout) mTabWidget.getChildAt(1);
			((ImageView) view.getChildAt(0))
					.setImageResource(R.drawable.ic_tab_contacts_sel);
			((TextView) view.getChildAt(1)).setTextColor(COLOR_ACTIVE);
			view.setBackgroundResource(R.color.bg_color);
		} else if (tabId.equalsIgnoreCase(CONGZHI_TAB)) {
			view = (LinearLayout) mTabWidget.getChildAt(2);
			((ImageView) view.getChildAt(0))
					.setImageResource(R.drawable.ic_tab_recharge_sel);
			((TextView) view.getChildAt(1)).setTextColor(COLOR_ACTIVE);
			view.setBackgroundResource(R.color.bg_color);
		} else if (tabId.equalsIgnoreCase(PARAM_TAB)) {
			view = (LinearLayout) mTabWidget.getChildAt(3);
			((ImageView) view.getChildAt(0))
					.setImageResource(R.drawable.ic_tab_settings_sel);
			((TextView) view.getChildAt(1)).setTextColor(COLOR_ACTIVE);
			view.setBackgroundResource(R.color.bg_color);
		}
	}

	/**
	 * Static shortcut for other screens; it needs a live instance and an existing dialer.
	 */
	public static void setNumberToDial(String numberToDial) {
		getInstance().setAddressAndGoToDialer(numberToDial, null, null);
	}

	private void stopServices() {
	}

	/**
	 * Unregisters SIP, finishes the current instance and clears the static reference; it does
	 * nothing when no instance exists.
	 */
	public static void exit() {
		if(getInstance() != null) {
			getInstance().stopServices();

			getInstance().disconnect(true);
			instance = null;
		}
	}

	/**
	 * Starts the SIP service from a background thread named StartSip, passing this activity as
	 * outgoing_activity, then runs the first-setup handling on that same thread.
	 */
	private void startSipService() {
		Thread t = new Thread("StartSip") {
			public void run() {
				Intent serviceIntent = new Intent("sanqitongcall.sip.service.SipService").setPackage(getPackageName());
				serviceIntent.putExtra("outgoing_activity", new ComponentName(TabHomeActivity.this,
						TabHomeActivity.class));
				startService(serviceIntent);

				postStartSipService();
			};
		};

		t.start();
	}

	/**
	 * When MyConfig asks for a first settings screen, it opens as a new task on every call while
	 * has_already_setup is false. Otherwise the flag is set here, and all preferences are reset to
	 * their defaults on the first run only.
	 */
	private void postStartSipService() {
		boolean resetDone = false;
		if (MyConfig.showFirstSettingScreen()) {
			if (!prefProviderWrapper.getPreferenceBooleanValue(
					"has_already_setup", false)) {
				Intent prefsIntent = new Intent("sanqitongcall.sip.ui.action.PREFS_FAST");
				prefsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(prefsIntent);
			}
		} else {
			if (!prefProviderWrapper.getPreferenceBooleanValue(
					"has_already_setup", false)) {
				// Read before the flag is written, because writing true first would hide the
				// first-run case.
				resetDone = true;
			}
			prefProviderWrapper.setPreferenceBooleanValue("has_already_setup", true);

			if (resetDone) {
				prefProviderWrapper.resetAllDefaultValues();
			}
		}
	}
}
