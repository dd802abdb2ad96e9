/*
 * Lets the user choose how to place a call whose number arrives in the launching intent: a
 * callback through ActivityWaiting, a SIP call through ActivityDialer, or the system dialer. Two
 * checkboxes write their state straight to preferences. Every choice and the Back key end in
 * exit(). Before leaving, "first_intercept_key" is set so that OutgoingCallReceiver knows whether
 * to let the next outgoing call pass.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jc.sanqitongsip.R;

import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityChooser extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private ListView itemList;
	private CheckBox cbIntercept;
	private CheckBox cbTc;
	/**
	 * The number to call, taken from the ACTION_JCSIP_CALL_DATA extra.
	 */
	private String number;
	
	/**
	 * Map keys that bind each list row's icon and label to the views of the row layout.
	 */
	private final String LIST_ITEM_IMAGE = "item_image";
	private final String LIST_ITEM_NAME = "item_name";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_choose_list);
		initView();
		number = getIntent().getStringExtra(ConstValues.ACTION_JCSIP_CALL_DATA);
		// With no number there is nothing to call, so the intercept flag is set back to true and
		// the screen closes at once.
		if(StringTools.isNull(number)){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
			Toast.makeText(this,"号码为空", Toast.LENGTH_LONG).show();
			exit();
		}else{
			((TextView)findViewById(R.id.tv_title2)).setText("被叫号码:"+number);
		}
	}
	private void exit(){
		// Calls TabHomeActivity's static exit before finishing, on every path that leaves this
		// screen.
		TabHomeActivity.exit();
		finish();
	}
	
	private void  initView(){
		itemList = (ListView) findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);
		
		findViewById(R.id.layout_settings_intercept).setOnClickListener(this);
		findViewById(R.id.layout_settings_tc).setOnClickListener(this);
		

		cbIntercept = (CheckBox) findViewById(R.id.checkbox_settings_intercept);
		boolean isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pre_is_enable");
		// Each checkbox gets its drawable and checked state from the stored value before its
		// listener is attached, so the first setChecked writes no preference.
		if(!isChecked){
			cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbIntercept.setChecked(isChecked);
		cbIntercept.setOnCheckedChangeListener(this);
		
		cbTc = (CheckBox) findViewById(R.id.checkbox_settings_tc);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pref_tc_key");
		if(!isChecked){
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbTc.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbTc.setChecked(isChecked);
		cbTc.setOnCheckedChangeListener(this);
	}
	
	private void initList() {
		// Builds two rows, callback and system call, each a map holding an icon resource and a
		// label.
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put(LIST_ITEM_IMAGE, R.drawable.logo_system);
		map1.put(LIST_ITEM_NAME, getString(R.string.text_sip_callback_show));
		listItem.add(map1);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		map3.put(LIST_ITEM_NAME, getString(R.string.text_sip_system_call));
		listItem.add(map3);
		SimpleAdapter adapter = new SimpleAdapter(this, listItem, R.layout.call_choose_list_item,
				new String[] { LIST_ITEM_IMAGE, LIST_ITEM_NAME }, new int[] { R.id.custome_item_picture,
						R.id.custome_item_name });
		itemList.setAdapter(adapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are matched by label text, not position, so a row acts only if its label equals one
		// of the strings compared below.
		String col_name = (String) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get(LIST_ITEM_NAME);
		if(!StringTools.isNull(col_name)){
			if(col_name.equals(getString(R.string.text_sip_callback_show))){
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
				// A callback needs a configured account number. Without one, only a toast appears,
				// and the screen still exits below.
				if (!StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())) {
					Intent intent = new Intent(ActivityChooser.this, ActivityWaiting.class);
					Bundle bundle = new Bundle();
					bundle.putString(ConstValues.DATA_CONTACT_NUMBER, number);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(this, "账号未设置！", Toast.LENGTH_LONG).show();
				}
			}else if(col_name.equals(getString(R.string.text_sip_callback_hide))){
				   CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
				   if (!StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())) {
					   // This choice also turns pref_tc_key off before starting the callback.
					   CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pref_tc_key", false);
					   Intent intent = new Intent(ActivityChooser.this, ActivityWaiting.class);
					   Bundle bundle = new Bundle();
					   bundle.putString(ConstValues.DATA_CONTACT_NUMBER, number);
					   intent.putExtras(bundle);
					   startActivity(intent);
				   } else {
					   Toast.makeText(this, "账号未设置！", Toast.LENGTH_LONG).show();
				   }
			}else if(col_name.equals(getString(R.string.text_sip_call))){
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
				    if(!StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())){
				    	// A SIP call goes through the live dialer instance; if there is none, only
				    	// a toast is shown.
				    	if(ActivityDialer.getInstance() != null){
				    		ActivityDialer.getInstance().sipCall();
				    	}else{
				    		Toast.makeText(this, "SIP服务未启动！", Toast.LENGTH_LONG).show();
				    	}
				    }
			}else if(col_name.equals(getString(R.string.text_sip_system_call))){
				    // When intercept_set_key is false, the flag is cleared. OutgoingCallReceiver
				    // then lets the next outgoing call pass and sets the flag again.
				    if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("intercept_set_key")){
				    	CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
				    }else{
				    	CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", false);
				    }
				    DialogCallChooser.SystemCall(this, number);
			}
		}
		// Runs after every click, including unmatched labels, so the chooser never stays open
		// after a selection.
		exit();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// Only the first key-down of Back is handled here; repeats, key-ups and other keys go to
		// the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			// Uses the same flag rule as choosing the system call.
			if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("intercept_set_key")){
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
		    }else{
		    	CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", false);
		    }
		    exit();
		}else{
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_settings_intercept:
			// Tapping the row toggles its checkbox, which fires onCheckedChanged to save the value
			// and redraw.
			cbIntercept.setChecked(!cbIntercept.isChecked());
			break;
		case R.id.layout_settings_tc:
			cbTc.setChecked(!cbTc.isChecked());
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the new state at once under the checkbox's preference key and swaps the drawable
		// to match.
		if(buttonView == cbIntercept){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pre_is_enable", isChecked);
			if(!isChecked){
				cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
			}
		}else if(buttonView == cbTc){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pref_tc_key", isChecked);
			if(!isChecked){
				cbTc.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbTc.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
	}
}
