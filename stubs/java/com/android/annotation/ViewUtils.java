// Stand-in for the outside Android page toolkit's injector (not served by any registry): fills
// @ViewInject fields and binds @OnClick methods of a holder from a view tree, by reflection.
package com.android.annotation;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Injects the holder's own and inherited app-class members (any visibility). Ids that name no
     * view under root are skipped.
     */
    public static void inject(Object holder, View root) {
        for (Class<?> c = holder.getClass(); c != null && !isPlatform(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(holder, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(v -> invoke(method, holder, v));
                    }
                }
            }
        }
    }

    private static void invoke(Method method, Object holder, View view) {
        try {
            method.invoke(holder, view);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /** Framework and library classes hold no annotated members of the app. */
    private static boolean isPlatform(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }
}
