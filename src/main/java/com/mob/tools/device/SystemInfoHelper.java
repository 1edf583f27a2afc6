/*
 * Gathers device identifiers, system properties, network, package and location data from Android
 * system objects, mostly through reflective calls whose class, method and service names are
 * decoded at run time by TextDecoder. Most getters wrap their work in a try block, log any
 * Throwable and return a fallback such as null, "" or -1 instead of throwing. The identifier and
 * network-type getters first pass a decoded string to the DeviceAccess checker, and some also
 * require an SDK level. Package info for the host app is memoized per key through loadCached, and
 * the constructor warms that cache.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;

import com.mob.commons.CSCenter;
import com.mob.commons.FeatureSwitch;
import com.mob.commons.TextDecoder;
import com.mob.commons.worker.LooperHolder;
import com.mob.tools.MobLog;
import com.mob.tools.utils.LocationProviderFilter;
import com.mob.tools.utils.ReflectHelper;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** 通过系统调用获取数据的帮助类 */
@SuppressWarnings({"unchecked", "rawtypes", "deprecation"})
public class SystemInfoHelper implements SystemInfoProvider {
	private Context context;
	private PackageManager packageManager;
	// Set lazily by the first identifier or network-type getter that needs it, then reused; there
	// is no synchronization, so concurrent first calls may each look it up.
	private Object telephonyManager;	
	// The host app's own package; getPackageInfo caches lookups only for this name.
	private String packageName; 

	// Describes one cache entry for loadCached: the value returned when loading yields null or is
	// refused, how many loads may run while the stored value is still null before retries stop,
	// and a time to live in milliseconds, where 0 records no expiry.
	private static abstract class CachedLoader<T> {
		public int maxAttempts = 1;
		private T defaultValue;
		private long ttl;
		
		public CachedLoader(T defaultValue) {
			// Through the chained constructor this gives maxAttempts 1 and ttl 0, so a key that
			// once loaded null is not retried unless forced.
			this(defaultValue, 0);
		}
		
		public CachedLoader(T defaultValue, long ttl) {
			this(defaultValue, 1, ttl);
		}

		public CachedLoader(T defaultValue, int maxAttempts, long ttl) {
			this.defaultValue = defaultValue;
			this.maxAttempts = maxAttempts;
			this.ttl = ttl;
		}

		/**
		 * 进行加载获取内容
		 * @return 装载到的内容
		 * @throws Throwable 加载时抛出的异常
		 */
		protected abstract T load() throws Throwable;
	}

	// Holds only non-null loaded values; a key missing here but present in countCache means the
	// earlier loads returned null.
	private ConcurrentHashMap<String, Object> valueCache;
	// Counts completed load calls per key, whether they returned null or not.
	private ConcurrentHashMap<String, Integer> countCache;
	// Absolute expiry times in milliseconds, written only when the loader's ttl is above 0.
	private ConcurrentHashMap<String, Long> expiryCache;
	
	/**
	 * SystemInfoHelper的构造函数
	 * @param context 上下文对象
	 */
	public SystemInfoHelper(Context context) {
		this.context = context;
		valueCache = new ConcurrentHashMap<String, Object>();
		countCache = new ConcurrentHashMap<String, Integer>();
		expiryCache = new ConcurrentHashMap<String, Long>();
		packageName = context.getPackageName();
		// The warm-up uses the same combined flags that getPackageInfo substitutes for the common
		// flag values, so later calls with those flags hit this cache entry; failures are only
		// logged at debug level.
		try {
			// 预先缓存本地应用信息
			getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
		}catch (Throwable t){
			MobLog.getInstance().d(t);
		}
	}

	@Override
	public String getImei() {
		try {
			// Returns null on SDK 29 and above, when the checker rejects, or when the call fails;
			// invokeMethod already turns reflective failures into null.
			if (Build.VERSION.SDK_INT < 29 && DeviceAccess.getInstance(context).getChecker().check(TextDecoder.decode("035de]dcdjeddidcfd)jfWdjdfdifhfhdied[e,fdgfgeelfkdhgifjgcehgedhejekelekge"))) {
				if (telephonyManager == null) {
					telephonyManager = getSystemService(TextDecoder.decode("005jhZedPef"));
				}
				return (String) invokeMethod(telephonyManager, TextDecoder.decode("0117eeMfiMfk=f*dddi+cf1eidc"));
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public String getImei(int slotId) {
		try {
			if (Build.VERSION.SDK_INT < 29 && DeviceAccess.getInstance(context).getChecker().check(TextDecoder.decode("035deOdcdjeddidcfdKjfQdjdfdifhfhdied:eXfdgfgeelfkdhgifjgcehgedhejekelekge"))) {
				if (telephonyManager == null) {
					telephonyManager = getSystemService(TextDecoder.decode("005jhVed'ef"));
				}
				// The explicit parameter types make the lookup match the int overload, even though
				// slotId travels boxed in the argument array.
				return (String) invokeMethod(telephonyManager, TextDecoder.decode("011=ee(fi1fk fLdddiMcfVeidc"), new Object[] {slotId}, new Class[] {int.class});
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public String getMeid() {
		try {
			// Follows the same SDK, checker and lazy-lookup path as getImei.
			if (Build.VERSION.SDK_INT < 29 && DeviceAccess.getInstance(context).getChecker().check(TextDecoder.decode("035de0dcdjeddidcfd4jfFdjdfdifhfhdiedGeYfdgfgeelfkdhgifjgcehgedhejekelekge"))) {
				if (telephonyManager == null) {
					telephonyManager = getSystemService(TextDecoder.decode("005jh ed-ef"));
				}
				return (String) invokeMethod(telephonyManager, TextDecoder.decode("015+ee6fiJejdgfefh%cGdjdifeAfWdjeidc"));
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public String getSystemProperty(String property) {
		try {
			String sp = ReflectHelper.importClass(TextDecoder.decode("027de8dcdjeddidcfdedfhfdejdkfh$if>dfgidjedTjf^djGiOdi@f$fh"));

			// A non-null result is converted with String.valueOf; a null result or any failure
			// yields "".
			Object res = ReflectHelper.invokeStaticMethod(sp,TextDecoder.decode("003!ee6fi"),property);
			if(res != null) {
				return String.valueOf(res);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return "";
	}

	@Override
	public String getSystemProperty(String property, String defaultValue) {
		try {
			String sp = ReflectHelper.importClass(TextDecoder.decode("027de*dcdjeddidcfdedfhfdejdkfhIif)dfgidjed>jf[djKi5di:f@fh"));

			// defaultValue is only forwarded to the invoked method.
			Object res = ReflectHelper.invokeStaticMethod(sp, TextDecoder.decode("003=eeQfi"), property, defaultValue);
			if(res != null) {
				return String.valueOf(res);
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		// Unlike the one-argument form, failure here gives null rather than "" or the passed
		// defaultValue.
		return null;
	}

	@Override
	public Enumeration<NetworkInterface> getNetworkInterfaces() {
		try {
			// Any failure gives null, not an empty enumeration, so callers must check for null.
			return NetworkInterface.getNetworkInterfaces();
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public List<ResolveInfo> queryResolveInfos(Intent intent, int flags) {
		try {
			// Uses context.getPackageManager() on each call rather than the cached packageManager
			// field.
			return (List<ResolveInfo>) ReflectHelper.invokeInstanceMethod(
					context.getPackageManager(), TextDecoder.decode("019=dedg.fWdjdkei eifeiVej>f1djdddi?cf fh"),
					new Object[] {intent, flags}, new Class[] {Intent.class, int.class});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}
	
	@Override
	public ResolveInfo resolveIntent(Intent intent, int flags) {
		try {
			return (ResolveInfo) ReflectHelper.invokeInstanceMethod(
					context.getPackageManager(), TextDecoder.decode("015-djOf?fhedTgDddBfJel;ci didddiUiFdk"),
					new Object[] {intent, flags}, new Class[] {Intent.class, int.class});
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public Object getPackageInfo(final String pkg, final int flags) throws Throwable {
		// Shared lazy initialization with getApplicationInfo.
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}

		// 本地应用的包信息按包名和flags缓存
		if (pkg.equals(packageName)) {
			int pkgFlags;
			// Flags 0, 1 (GET_ACTIVITIES), 64 (GET_SIGNATURES) and 128 (GET_META_DATA) all become
			// 1|64|128 = 193, so they share the key "gpisys-<pkg>-193".
			if(flags == 0 || flags == 1 || flags == PackageManager.GET_META_DATA
					|| flags == PackageManager.GET_SIGNATURES){
				// 常用的flags统一替换为组合flags
				pkgFlags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA;
			} else {
				pkgFlags = flags;
			}
			// The loader keeps the defaults maxAttempts 1 and ttl 0: a non-null result stays
			// cached, and a null result is not loaded again for this key.
			Object info = loadCached(
					"gpisys-" + pkg + "-" + pkgFlags,
					new CachedLoader<Object>(null) {
						@Override
						protected Object load() throws Throwable {
							return invokeMethod(packageManager,
									TextDecoder.decode("014MeeNfi-gi[dc7dlKd-ee fRei'e7efed"), new Object[] {pkg, pkgFlags},
									new Class[] {String.class, int.class});
						}
					});
			// When the combined flags gave null, the original flags are tried under their own key,
			// e.g. "gpisys-<pkg>-0". If the caller already passed 193, the key matches the first
			// one, so loadCached returns null at once without loading.
			if (info == null && 	pkgFlags == (PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA)) {
 				// 组合flags未取到时，以原始flags再取一次
				info = loadCached(
						"gpisys-" + pkg + "-" + flags,
						new CachedLoader<Object>(null) {
							@Override
							protected Object load() throws Throwable {
								return invokeMethod(packageManager,
										TextDecoder.decode("014See0fiKgiBdcGdl0dHeeIf*eiKe[efed"), new Object[] {pkg, flags},
										new Class[] {String.class, int.class});
							}
						});
			}
			return info;
		}
        // Other packages are neither normalized nor cached; each call goes to the package manager,
        // and failures give null.
        return invokeMethod(packageManager, TextDecoder.decode("014Bee*fi7gi0dc:dlXd+eeEf?ei9eVefed"), new Object[] {pkg, flags},
				new Class[] {String.class, int.class});
	}

	@Override
	public void requestLocationUpdates(String provider, long minTime, float minDistance, Object listener) {
		// Does nothing when the feature switch is off or the filter rejects the provider.
		if (FeatureSwitch.isLocationUpdateEnabled()) {
			try {
				LocationProviderFilter mtf = LocationProviderFilter.getInstance();
				if (mtf.isAllowed(provider)) {
					Object mgr = getSystemService(TextDecoder.decode("008gQedRcdi;died:e"));
					// The class object is needed only as the listener's declared parameter type,
					// so the reflective lookup can find the overload; a load failure is caught
					// below.
					Class lscl = Class.forName(TextDecoder.decode("033de1dcdjeddidcfd$g5ed0cdiFdiedFe3fdfcedAcdi)diedJe?fcdifhLifef9dj"));
					if (mgr != null) {
						// The argument order must match the Class array exactly; the looper comes
						// from LooperHolder.
						ReflectHelper.invokeInstanceMethod(mgr, TextDecoder.decode(
								"022QdjBf5dedg%f6fh=i_fcedScdi-diedVeOeg2j;dcAdif)fh"),
								new Object[] {provider, minTime, minDistance, listener, LooperHolder.getInstance().getLooper()},
								new Class[] {String.class, long.class, float.class, lscl, Looper.class});
					}
				}
			} catch (Throwable t) {
				MobLog.getInstance().w(t);
			}
		}
	}

	@Override
	public Object getLastKnownLocation(String provider) {
		if (FeatureSwitch.isLastLocationEnabled()) {
			try {
				LocationProviderFilter mtf = LocationProviderFilter.getInstance();
				if (mtf.isAllowed(provider)) {
					Object mgr = getSystemService(TextDecoder.decode("008g*ed?cdi)died7e"));
					if (mgr != null) {
						return ReflectHelper.invokeInstanceMethod(mgr, TextDecoder.decode("020?ee]fiJfc$dKfh^i9hk+eDedffAeMfcedGcdiRdiedRe"), provider);
					}
				}
			} catch (Throwable t) {
				MobLog.getInstance().w(t);
			}
		}
		// Null when the switch is off, the provider is rejected, the service is missing or the
		// call fails.
		return null;
	}

	// Callers rely on the null result after a failure and test for it before using the object.
	public Object getSystemService(String name) {
		try {
			return context.getSystemService(name);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	// Failures are logged at debug level and give null; because T is unchecked, a result of the
	// wrong type only fails at the caller's cast.
	public <T> T invokeMethod(Object obj, String method, Object... args) {
		try {
			return ReflectHelper.<T>invokeInstanceMethod(obj, method, args);
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			return null;
		}
	}

	public <T> T invokeMethod(Object obj, String method, Object[] args, Class<?>[] parTypes) {
		try {
			return ReflectHelper.<T>invokeInstanceMethod(obj, method, args, parTypes);
		} catch(Throwable t) {
			// Logs the wrapped cause's class and message instead of the wrapper, and falls back to
			// the wrapper when there is no cause.
			if (t instanceof InvocationTargetException) {
				// 如果异常是InvocationTargetException，则优先使用目标异常
				String className = t.getClass().getName();
				String message = t.getMessage();
				Throwable tt = t.getCause();
				if (tt != null) {
					className = tt.getClass().getName();
					message = tt.getMessage();
				}
				MobLog.getInstance().d("Exception: " + className + ": " + message);
			} else if (t instanceof PackageManager.NameNotFoundException) {
				// 如果异常是NameNotFoundException，则只输出异常类名和信息
				MobLog.getInstance().d("Exception: " + t.getClass().getName() + ": " + t.getMessage());
			} else {
				// Any other failure is logged in full.
				MobLog.getInstance().d(t);
			}
			return null;
		}
    }

	// The non-forcing form, used by getPackageInfo.
	private <T> T loadCached(String key, CachedLoader<T> loader) {
		return loadCached(key, loader, false);
	}
	// A null key skips all caching and simply runs the loader. Otherwise a cached, unexpired value
	// is returned without loading, and force always reloads.
	private <T> T loadCached(String key, CachedLoader<T> loader, boolean force) {
		Object obj = null;
		try {
			if (key == null) {
				obj = loader.load();
				return obj == null ? loader.defaultValue : (T) obj;
			}

			Integer count = countCache.get(key);
			if (count != null) {
				obj = valueCache.get(key);
				// Example with maxAttempts 1: the first load returns null and count becomes 1, so
				// the next call returns defaultValue without loading.
				if (obj == null && count >= loader.maxAttempts && !force) {
					// 如果之前尝试次数达到最大值，并且value为null，
					// 将不会尝试再load
					return loader.defaultValue;
				}
			}

			boolean expire = false;
			Long expiredAt = expiryCache.get(key);
			// An expired entry whose reload returns null keeps its old value and old expiry, so
			// each later call loads again.
			if (expiredAt != null && System.currentTimeMillis() >= expiredAt) {
				expire = true;
			}

			if (obj == null || expire || force) {
				obj = loader.load();
				if (obj != null) {
					valueCache.put(key, obj);
					if (loader.ttl > 0) {
						expiryCache.put(key, System.currentTimeMillis() + loader.ttl);
					}
				}

				// The count rises on every completed load; if load throws, the catch below skips
				// this, so a throwing loader is retried on every call.
				if (count == null) {
					countCache.put(key, 1);
				} else {
					countCache.put(key, count + 1);
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
		}

		// Returns the loaded or cached value, or defaultValue when nothing non-null was obtained.
		return obj == null ? loader.defaultValue : (T) obj;
	}

	@Override
	public int getNetworkType2() {
		try {
			// After the checker passes, the phone-state switch chooses between a live reflective
			// call and the value held by CSCenter.
			if (DeviceAccess.getInstance(context).getChecker().check(TextDecoder.decode("035deIdcdjeddidcfd=jf>djdfdifhfhdied]e>fdgfgeelfkdhgifjgcehgedhejekelekge"))) {
				if(CSCenter.getInstance().isPhoneStateDataEnable()) {
					if (telephonyManager == null) {
						telephonyManager = getSystemService(TextDecoder.decode("005jhPed4ef"));
					}
					// If the call returns null, unboxing throws NullPointerException, which is
					// caught below and gives -1.
					return (Integer) ReflectHelper.invokeInstanceMethod(telephonyManager,TextDecoder.decode("014BeeJfi9ehTfiAffeddjdlekdk?jf"));
				} else {
					return CSCenter.getInstance().getNetworkType();
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		// -1 when the checker rejects or any step fails.
		return -1;
	}

	@Override
	public int getDataNetworkType(){
		try {
			// Same path as getNetworkType2, but only on SDK 24 and above; lower levels always give
			// -1.
			if (Build.VERSION.SDK_INT >= 24 && //android 7.x specials
				DeviceAccess.getInstance(context).getChecker().check(TextDecoder.decode("035de=dcdjeddidcfd(jf6djdfdifhfhdiedXe'fdgfgeelfkdhgifjgcehgedhejekelekge"))) {
				if(CSCenter.getInstance().isPhoneStateDataEnable()) {
					if (telephonyManager == null) {
						telephonyManager = getSystemService(TextDecoder.decode("005jh,edIef"));
					}
					return (Integer) ReflectHelper.invokeInstanceMethod(telephonyManager,TextDecoder.decode("018=ee@fiDfkMdidZeh4fiTffeddjdlekdkWjf"));
				} else {
					return CSCenter.getInstance().getNetworkType();
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return -1;
	}

	@Override
	public Enumeration<InetAddress> getInetAddresses(NetworkInterface networkInterface) {
		try {
			// Reflective call on the given interface; failure gives null rather than an empty
			// enumeration.
			return (Enumeration<InetAddress>) ReflectHelper.invokeInstanceMethod(networkInterface, TextDecoder.decode("0162eeLfi(ei3efi^eldcdcdjLfQfhfh%f.fh"));
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
		// Unlike most getters here, NameNotFoundException reaches the caller.
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		return packageManager.getApplicationInfo(packageName, flags);
	}

	@Override
	public ApplicationInfo getOwnApplicationInfo() {
		// Read straight from the context, with no package manager lookup or caching.
		return context.getApplicationInfo();
	}
}
