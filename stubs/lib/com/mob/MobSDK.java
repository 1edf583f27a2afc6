// Stand-in for the Mob SDK's MobSDK entry: records whether the user granted the privacy policy
// (the ShareSDK stand-in shares only after a grant).
package com.mob;

public class MobSDK {
	private static volatile boolean policyGranted;

	/** callback, if given, runs once the result is recorded. */
	public static void submitPolicyGrantResult(boolean granted, Runnable callback) {
		policyGranted = granted;
		if (callback != null) callback.run();
	}

	public static boolean isPolicyGranted() {
		return policyGranted;
	}
}
