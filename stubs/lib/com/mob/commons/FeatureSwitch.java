// Stand-in for the Mob commons FeatureSwitch: location features are off in this app.
package com.mob.commons;

public class FeatureSwitch {

	public static boolean isLocationUpdateEnabled() {
		return false;
	}

	public static boolean isLastLocationEnabled() {
		return false;
	}
}
