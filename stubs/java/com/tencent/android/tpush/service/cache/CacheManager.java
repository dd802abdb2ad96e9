// Stand-in for the push SDK's registration cache: nothing is ever registered.
package com.tencent.android.tpush.service.cache;

public class CacheManager {

	public static Object getRegisterInfo() {
		return null;
	}
}
