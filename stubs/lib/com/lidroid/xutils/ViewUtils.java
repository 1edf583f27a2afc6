// Stand-in for the xUtils library's ViewUtils: fills the @ViewInject fields of an activity,
// fragment or view holder by findViewById, walking the class and its app superclasses.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Fields whose id is not found under root keep their value, so one handler can be injected from several views. */
	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				View v = root.findViewById(vi.value());
				if (v == null) continue;
				try {
					f.setAccessible(true);
					f.set(handler, v);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + f, e);
				}
			}
		}
	}
}
