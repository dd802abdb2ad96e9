// Stand-in for the push SDK's configuration: only the member this app calls.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	/**
	 * Does nothing in this stub; the push SDK's method turns its debug logging on or off.
	 */
	public static void enableDebug(Context context, boolean debug) {
	}
}
