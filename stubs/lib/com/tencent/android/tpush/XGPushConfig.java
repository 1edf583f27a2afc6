// Stand-in for the Tencent XG push library's XGPushConfig: only the debug switch, which makes
// XGPushManager log its operations.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static volatile boolean debug;

	public static void enableDebug(Context context, boolean debug) {
		XGPushConfig.debug = debug;
	}
}
