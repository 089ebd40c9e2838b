/*
 * Feeds every touch to a scale detector, which zooms the shared matrix around the fingers' focus
 * point. Otherwise one finger pans that same matrix by its movement, and each change is pushed to
 * the view with setImageMatrix.
 */
package com.ixberix.solralin.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view zoomed with two fingers (1x to 4x) and moved with one, through its image
 * matrix; the caller sets the MATRIX scale type.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * The total zoom so far, tracked here because the matrix only accumulates steps; it stays
	 * between 1 and MAX_SCALE.
	 */
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamps each step so scale stays in range: at scale 3 a factor of 1.5
						// becomes 4/3, ending at 4, and at 1.2 a factor of 0.5 becomes 1/1.2,
						// ending at 1.
						float factor = Math.max(1f / scale, Math.min(
								detector.getScaleFactor(), MAX_SCALE / scale));
						scale *= factor;
						matrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						setImageMatrix(matrix);
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning pauses while pinching, but the last point is still updated so the image does
			// not jump when one finger remains.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Skips the index of the lifting finger, so the remaining one becomes the reference
			// point for further panning.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}
}
