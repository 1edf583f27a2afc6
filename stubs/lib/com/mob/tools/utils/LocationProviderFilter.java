// Stand-in for the Mob tools LocationProviderFilter: lets through the system's location providers
// (gps, network, passive, fused) and nothing else.
package com.mob.tools.utils;

import android.location.LocationManager;

public class LocationProviderFilter {
	private static final LocationProviderFilter instance = new LocationProviderFilter();

	public static LocationProviderFilter getInstance() {
		return instance;
	}

	public boolean isAllowed(String provider) {
		return LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)
				|| LocationManager.PASSIVE_PROVIDER.equals(provider) || LocationManager.FUSED_PROVIDER.equals(provider);
	}
}
