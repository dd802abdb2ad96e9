/*
 * Intercepts outgoing calls placed through the system dialer. When the settings allow it, the
 * receiver cancels the system call and opens ActivityChooser with the converted number. Otherwise
 * the original number passes through unchanged and "first_intercept_key" is set back to true.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import talvimex.sip.ui.ActivityChooser;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 获得action 对应的是电话的状态
		String action = intent.getAction();
		// 获取到输出的电话号码
		String number = getResultData();
		if(!StringTools.isNull(number)){
			// Any one of these conditions lets the call go through: an emergency number,
			// interception disabled, another action, the intercept flag cleared by
			// ActivityChooser, no successful first launch, or network type 0.
			if (StringTools.isNull(number) || PhoneNumberUtils.isEmergencyNumber(number)||!CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pre_is_enable") 
					||(action == null) 
					||!action.equals(Intent.ACTION_NEW_OUTGOING_CALL) || !CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_intercept_key")
					|| !(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("first_launch_suceeded_once_key"))
					|| CallBackPreferencesWrapper.getInstance().getNetWorkType() == 0
					) {
				setResultData(number);
				// Setting the flag here means a call let through once, after the chooser cleared
				// the flag, is intercepted again the next time.
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("first_intercept_key", true);
				return;
			} 
			number = StringTools.convertToCallPhoneNumber(number);
			Intent mIntent = new Intent(context, ActivityChooser.class); // 启动我的程序的Activity
			mIntent.putExtra(ConstValues.ACTION_JCSIP_CALL_DATA, number);
			// NEW_TASK is needed because the activity is started from a receiver context rather
			// than from an activity.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mIntent);
			// 取消系统的电话拨号
			setResultData(null);
		}

	}
}
