/*
 * Binds news class beans to gallery rows showing a nickname, class name, relative time, rounded
 * avatar and a content picture. initData builds two image option sets: rounded corners for the
 * avatar, and RGB_565 with a transparent placeholder for the content picture. The content picture
 * is stretched to the display width, with its height derived from two values read from its URL so
 * the aspect ratio is kept. Tapping a row passes its bean to the common gallery screen.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HClassAdapter extends BaseAdapter {

	protected ImageLoader imageLoader;
	/**
	 * Avatar options: one placeholder for loading, empty URI and failure, memory and disk caching,
	 * EXIF orientation, and a corner radius of 10.
	 */
	DisplayImageOptions optionsHeader;
	/**
	 * Content picture options; RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions optionslist;
	// ListView load animation
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Activity context;
	private List<BaseBean> list;
	private LayoutInflater mInflater;

	public HClassAdapter(Activity context, List<BaseBean> list,
			LayoutInflater mInflater) {
		// Runs before the fields are assigned, which works because initData only builds the loader
		// and option sets and reads none of these fields.
		initData();
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;
	}

	public void initData() {
		imageLoader = ImageLoader.getInstance();
		optionsHeader = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))// set corner
				.build();
		optionslist = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_tran_640x640)
				.showImageForEmptyUri(R.drawable.image_load_tran_640x640)
				.showImageOnFail(R.drawable.image_load_tran_640x640)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_newsclass_galley, parent, false);
			holder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
			holder.ivContentPic = (ImageView) convertView.findViewById(R.id.ivContentPic);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (list != null && list.size() > 0) {
			// Every element must be an HNewsClassBean, or the cast throws ClassCastException.
			final HNewsClassBean bean=(HNewsClassBean) list.get(position);
			holder.tvName.setText(bean.getNickname());
			holder.tvClassName.setText(bean.getNewsclassname());
			holder.tvTime.setText(DateHelper.cntTimeDifference(bean.getCreatetime(),"前"));
			
			imageLoader.displayImage(bean.getFacepicurl(), holder.ivHeader,
					optionsHeader, animateFirstListener);
			// A null picture URL skips sizing and sends null to the loader, which shows the
			// empty-URI placeholder and clears any image left in a recycled row.
			if (bean.getNewsclasspicurl() != null) {
				List<Integer> listImageAttr = NStringTools
						.getImageAttrFromUrl(bean.getNewsclasspicurl());
				// Sizing happens only when the URL yields attributes; otherwise the view keeps its
				// current layout params.
				if (listImageAttr != null) {
					DisplayMetrics outMetrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(outMetrics);
					int width_display = outMetrics.widthPixels;
					// For example, a 720-pixel-wide display and URL values 1200 and 900 give 720 *
					// 900 / 1200 = 540 pixels high.
					int height_display = width_display
							* listImageAttr.get(1)
							/ listImageAttr.get(0);
					RelativeLayout.LayoutParams lp;
					lp = new RelativeLayout.LayoutParams(width_display,
							height_display);
					holder.ivContentPic.setLayoutParams(lp);
				}
				imageLoader.displayImage(bean.getNewsclasspicurl(),
						holder.ivContentPic, optionslist, animateFirstListener);
			} else {
				imageLoader.displayImage(null, holder.ivContentPic,
						optionslist, animateFirstListener);
			}
			// Set again on each bind so the row opens the gallery for the bean it now shows, not
			// for one from an earlier use of the view.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JumpTools.JumpToListCommonGallery(context, bean);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivHeader;
		ImageView ivContentPic;
		TextView tvName,tvClassName,tvTime;
	}

}
