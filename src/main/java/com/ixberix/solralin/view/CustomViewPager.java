/*
 * Behaves exactly as ViewPager does. Only the constructor used for XML inflation is defined, so
 * the class cannot be created in code from a Context alone.
 */
package com.ixberix.solralin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager under the scrolling tabs of the first, second and third tab.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
