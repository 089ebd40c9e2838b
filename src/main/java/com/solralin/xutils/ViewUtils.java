/*
 * Walks the handler's own class by reflection. First it assigns each annotated field the view
 * found under the root, then it builds one click listener per annotated method and sets it on each
 * listed view that exists.
 */
package com.solralin.xutils;

import android.app.Activity;
import android.view.View;

import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the {@link ViewInject} fields of an object from a view tree and makes its {@link OnClick}
 * methods the click listeners of their views.
 */
public class ViewUtils {

    /**
     * Uses the decor view as the root, so setContentView must already have been called.
     */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        Class<?> cls = handler.getClass();
        try {
            // Only fields declared by the handler's exact class are seen, not inherited ones; an
            // id that is not found leaves the field null.
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    field.set(handler, root.findViewById(viewInject.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) continue;
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The clicked view is passed as the only argument, so a method with any
                        // other parameter list fails here, at click time.
                        method.invoke(handler, v);
                    } catch (InvocationTargetException e) {
                        // Unwraps the method's own exception so that it surfaces instead of the
                        // reflection wrapper.
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view != null) view.setOnClickListener(listener);
            }
        }
    }
}
