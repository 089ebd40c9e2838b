/*
 * Wraps a TouchImageView that fills this relative layout and starts out showing the loading
 * placeholder image. Both constructors run the same setup, and callers reach the inner view
 * through getImageView.
 */
package com.ixberix.solralin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.htyx.R;

public class MyTouchImageView extends RelativeLayout {
	protected BaseApplication mApp;
	protected Context mContext;
	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;
	
	
	public MyTouchImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();		
	}
	
	public MyTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}
	
	
	
	public TouchImageView getImageView() {
		return mImageView;
	}
	protected void init() {
		
		mImageView = new TouchImageView(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams(lp);
		this.addView(mImageView);
		// MATRIX scaling draws the bitmap through the view's image matrix instead of fitting it to
		// the view's bounds.
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pic_loading);
		mImageView.setImageBitmap(bm);
	}

}
