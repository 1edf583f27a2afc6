/*
 * Declares the device and system queries an implementation must answer: telephony identifiers,
 * system properties, network interfaces and their addresses, and intent resolution. It also covers
 * package and application info, location updates and the last known location, and network types.
 * Several methods use Object instead of platform types, and getPackageInfo and getApplicationInfo
 * declare checked exceptions that callers must handle.
 */
package com.mob.tools.device;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

/** 设备与系统信息的读取接口，SystemInfoHelper通过系统调用实现 */
public interface SystemInfoProvider {
	String getImei();

	String getImei(int slotId);

	String getMeid();

	String getSystemProperty(String property);

	String getSystemProperty(String property, String defaultValue);

	Enumeration<NetworkInterface> getNetworkInterfaces();

	List<ResolveInfo> queryResolveInfos(Intent intent, int flags);

	ResolveInfo resolveIntent(Intent intent, int flags);

	Object getPackageInfo(String pkg, int flags) throws Throwable;

	void requestLocationUpdates(String provider, long minTime, float minDistance, Object listener);

	Object getLastKnownLocation(String provider);

	int getNetworkType2();

	int getDataNetworkType();

	Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface);

	ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException;

	ApplicationInfo getOwnApplicationInfo();
}
