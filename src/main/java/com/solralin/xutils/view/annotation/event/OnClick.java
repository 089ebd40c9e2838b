/*
 * Kept at runtime for reflection; value may list several ids, and all of them share one listener
 * that calls the marked method.
 */
package com.solralin.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method taking a View that {@link com.solralin.xutils.ViewUtils#inject} makes the click
 * listener of the views with these ids.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();
}
