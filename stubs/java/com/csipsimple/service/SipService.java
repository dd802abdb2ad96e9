// Stand-in for the SIP library's service: no SIP stack, its binder only records the calls asked for.
package com.csipsimple.service;

import java.util.ArrayList;
import java.util.List;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.sip.api.ISipService;

public class SipService extends Service {

	public static final List<String> calls = new ArrayList<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return new ISipService.Stub() {
			@Override
			public void makeCall(String number, int accountId) {
				calls.add(number + "/" + accountId);
			}
		};
	}
}
