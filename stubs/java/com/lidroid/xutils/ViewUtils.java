// Stand-in for xUtils 2's ViewUtils: fills @ViewInject fields with the views of those ids under the root and makes
// each @OnClick method the click listener of its views. Ids not found under the root are left alone.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** The members of the handler's class and of its superclasses up to the framework's. */
	public static void inject(Object handler, View root) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass())
			inject(c, handler, root);
	}

	/** Only the members declared in declaringClass. */
	public static void inject(Class<?> declaringClass, final Object handler, View root) {
		for (Field f : declaringClass.getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			View v = vi == null ? null : root.findViewById(vi.value());
			if (v == null)
				continue;
			f.setAccessible(true);
			try {
				f.set(handler, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		for (final Method m : declaringClass.getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc == null)
				continue;
			m.setAccessible(true);
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						m.invoke(handler, v);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			};
			for (int id : oc.value()) {
				View v = root.findViewById(id);
				if (v != null)
					v.setOnClickListener(l);
			}
		}
	}
}
