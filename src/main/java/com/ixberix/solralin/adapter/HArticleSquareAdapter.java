/*
 * Binds picture posts to cells that each show one image, sized by the column mode given at
 * construction. With 3 columns each new cell is a square a third of the screen wide; with 1 column
 * the image takes the full display width and a height scaled from two values read out of its URL.
 * Both the picture URL field and the news id field are split on the "{$}" delimiter, and only
 * their first entries are used, one for display and one as the tap target.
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

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HArticleSquareAdapter extends BaseAdapter {

	/**
	 * Only 1 and 3 change the image size; any other value leaves the inflated layout's own size in
	 * place.
	 */
	private int colum = 3;// 自开关能指定为1：1列显示，3：3列显示
	private List<BaseBean> list;
	public Activity context;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader;
	/**
	 * Transparent placeholder for loading, empty URI and failure; RGB_565 stores two bytes per
	 * pixel instead of the four of ARGB_8888.
	 */
	private DisplayImageOptions optionslist;

	public HArticleSquareAdapter(Activity context, LayoutInflater mInflater,
			List<BaseBean> list) {
		this.list = list;
		this.context = context;
		this.mInflater = mInflater;
		imageLoader = ImageLoader.getInstance();
		optionslist = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_tran_640x640)
				.showImageForEmptyUri(R.drawable.image_load_tran_640x640)
				.showImageOnFail(R.drawable.image_load_tran_640x640)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Same setup as the other constructor, but lets the caller choose the column mode.
	 */
	public HArticleSquareAdapter(Activity context, LayoutInflater mInflater,
			List<BaseBean> list, int colum) {
		this.list = list;
		this.context = context;
		this.mInflater = mInflater;
		this.colum = colum;
		imageLoader = ImageLoader.getInstance();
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_all, parent,
					false);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);

			// Sizing runs only when a view is first inflated, so recycled cells keep their square
			// size; on a 1080-pixel-wide display each cell becomes 360 by 360, centred in its
			// parent.
			if (colum == 3) {
				int width = context.getWindowManager().getDefaultDisplay()
						.getWidth() / 3;
				int height = context.getWindowManager().getDefaultDisplay()
						.getWidth() / 3;
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width,
						height);
				lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.ivPic.setLayoutParams(lparams);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null && list.size() > 0) {
			final HArticleBean bean = (HArticleBean) (list.get(position));
			// 分割出图片url和newsid
			List<String> listpic = NStringTools.nSplit(bean.getListpicurl(),
					"{$}");
			final List<String> newsidList = NStringTools.nSplit(
					bean.getNewsid(), "{$}");
			// With no picture URL, null is passed so the loader shows its empty-URI placeholder
			// and the recycled cell drops its old image.
			if (listpic != null && listpic.size() > 0) {

				if (colum == 1) {
					List<Integer> listImageAttr = NStringTools
							.getImageAttrFromUrl(listpic.get(0));
					if (listImageAttr != null) {
						DisplayMetrics outMetrics = new DisplayMetrics();
						context.getWindowManager().getDefaultDisplay()
								.getMetrics(outMetrics);
						int width_display = outMetrics.widthPixels;
						// Height keeps the picture's aspect ratio: with a 1080-pixel width and URL
						// values 640 and 480, the height is 1080 * 480 / 640 = 810, and
						// multiplying before dividing stops integer division from cutting off the
						// ratio.
						int height_display = width_display
								* listImageAttr.get(1)
								/ listImageAttr.get(0);
						RelativeLayout.LayoutParams lp;
						lp = new RelativeLayout.LayoutParams(width_display,
								height_display);
						holder.ivPic.setLayoutParams(lp);
					}
				}
				imageLoader.displayImage(listpic.get(0), holder.ivPic,
						optionslist);
			} else {
				imageLoader.displayImage(null, holder.ivPic, optionslist);
			}
			// Set on the whole cell on each bind, capturing this bean's id list and replacing any
			// listener left from the cell's earlier use.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JumpTools.JumpToDetailPics(context, newsidList.get(0));
				}
			});

		}

		return convertView;
	}

	private class ViewHolder {

		private ImageView ivPic;

	}

}
