// Stand-in for the push SDK's registration: there is no push server here, so it always fails.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		// onFail runs on the caller's thread before registerPush returns; the real SDK answers
		// only after contacting its server.
		callback.onFail(account, -1, "no push server");
	}
}
