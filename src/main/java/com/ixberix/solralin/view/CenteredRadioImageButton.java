/*
 * Takes the button drawable out of RadioButton's own drawing and draws it centred on top of what
 * the superclass draws. The constructor keeps the drawable, drawableStateChanged copies the view's
 * state into it, and onDraw positions it on every draw.
 */
package com.ixberix.solralin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A tab button: a radio button whose android:button image is drawn in the middle of the button
 * instead of at its left edge, following the checked and pressed states.
 */
public class CenteredRadioImageButton extends RadioButton {
	private Drawable image;

	public CenteredRadioImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				new int[] { android.R.attr.button });
		image = a.getDrawable(0);
		a.recycle();
		// Clearing the standard drawable stops RadioButton from also drawing it at the left and
		// reserving space for it. The callback lets animated drawables ask this view to redraw.
		setButtonDrawable(null);
		if (image != null) {
			image.setCallback(this);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (image != null) {
			image.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// The callback needs this: without it, invalidations coming from the drawable would be
		// ignored.
		return who == image || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (image != null) {
			// A drawable with no intrinsic size fills the whole button. A 48x48 image on a 120x96
			// button gets the bounds (36,24)-(84,72).
			int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth()
					: getWidth();
			int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight()
					: getHeight();
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			image.setBounds(left, top, left + w, top + h);
			image.draw(canvas);
		}
	}
}
