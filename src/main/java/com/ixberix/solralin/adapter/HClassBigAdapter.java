/*
 * Sizes the topic cover to the full screen width. Binding, image loading and clicks all come from
 * the grid adapter, which inflates the item_class_big layout for it.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.htyx.R;

import java.util.List;

/**
 * List adapter of the topics: a screen-wide cover and the topic name. The cover keeps the ratio
 * its URL carries, else 13:7. Tapping a row opens that topic's page.
 */
public class HClassBigAdapter extends HClassSquareAdapter {

	public HClassBigAdapter(Activity context, LayoutInflater mInflater,
			List<BaseBean> list) {
		super(context, mInflater, list, R.layout.item_class_big);
	}

	@Override
	protected void sizePicture(ImageView ivClassPic, HNewsClassBean bean) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		// The default is 13:7: a screen 1080 pixels wide gives 1080 * 7 / 13 = 581 pixels, because
		// the integer division drops the fraction.
		int height = width * 7 / 13;
		List<Integer> attr = NStringTools.getImageAttrFromUrl(bean
				.getNewsclasspicurl());
		if (attr != null) {
			// attr holds the width part first and the height part second; with 640 and 480, a
			// screen 1080 pixels wide gives a height of 810.
			height = width * attr.get(1) / attr.get(0);
		}
		ivClassPic.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
	}
}
