/*
 * Claims each touch gesture for the pager when it starts. On every move it hands the gesture back
 * to its parents, but only while the drag has gone further vertically than sideways.
 */
package com.ixberix.solralin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The banner pager. It sits in a pull-to-refresh scroll view inside a page of another pager, so
 * it keeps sideways drags from its parents and leaves them the vertical ones.
 */
public class TopPicViewPager extends ViewPager {
	private float downX, downY;

	public TopPicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// At dx 30 and dy 10 the pager keeps the drag, and at dx 5 and dy 20 the parents may
			// take it; equal distances stay with the pager.
			getParent().requestDisallowInterceptTouchEvent(
					Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
