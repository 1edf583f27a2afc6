// Stand-in for the Mob commons CSCenter (the data-collection switches): this app collects no
// phone-state data, so that switch is off and the network type it gives in its place is unknown.
package com.mob.commons;

import android.telephony.TelephonyManager;

public class CSCenter {
	private static final CSCenter instance = new CSCenter();

	public static CSCenter getInstance() {
		return instance;
	}

	public boolean isPhoneStateDataEnable() {
		return false;
	}

	public int getNetworkType() {
		return TelephonyManager.NETWORK_TYPE_UNKNOWN;
	}
}
