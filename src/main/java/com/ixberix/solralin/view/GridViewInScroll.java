/*
 * Measures the grid against a huge AT_MOST height in place of the height spec its parent passes
 * down.
 */
package com.ixberix.solralin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, for use inside a scroll view or a list row.
 */
public class GridViewInScroll extends GridView {

	public GridViewInScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST bound of 536,870,911 (MAX_VALUE >> 2, which keeps the size clear of the
		// spec's two mode bits) lets the grid size itself to its rows added up.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
