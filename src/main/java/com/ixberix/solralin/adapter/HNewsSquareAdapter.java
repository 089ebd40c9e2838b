/*
 * Shows each HNewsBean as a square thumbnail in a grid of three per screen width. Only the first
 * of the URLs held in the bean's picurl is shown. A tap on a cell opens the picture detail screen
 * for that bean's id.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HNewsBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HNewsSquareAdapter extends BaseAdapter {
	public Activity context;
	/**
	 * Every element must be an HNewsBean, because getView casts it.
	 */
	private List<BaseBean> list;
	private LayoutInflater mInflater;
	protected ImageLoader imageLoader;
	private DisplayImageOptions optionslist;
	public HNewsSquareAdapter(Activity ctx, LayoutInflater inflater,
			List<BaseBean> list) {
		this.list = list;
		this.context = ctx;
		this.mInflater = inflater;
		imageLoader = ImageLoader.getInstance();

		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves the
		// memory each cached thumbnail takes.
		optionslist = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.image_load_tran_640x640)        
	            .showImageForEmptyUri(R.drawable.image_load_tran_640x640)      
	            .showImageOnFail(R.drawable.image_load_tran_640x640)           
				.cacheInMemory(true)// 是否缓存至内存
				.cacheOnDisc(true)// 是否缓存至文件
				.considerExifParams(true)// 方向修正
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with attachToRoot false lets the XML root's layout params be resolved
			// against the grid.
			convertView = mInflater.inflate(R.layout.item_gridview_all, parent,false);
			holder.LlMeasureHeight = (LinearLayout) convertView.findViewById(R.id.LlMeasureHeight);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			// Width and height are both a third of the screen width, which gives a square cell;
			// for example, a 1080 px screen gives 360 × 360. The size is set only when a new view
			// is inflated.
			int width = context.getWindowManager().getDefaultDisplay().getWidth()/3;
			int height = context.getWindowManager().getDefaultDisplay().getWidth()/3;

			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, height);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.ivPic.setLayoutParams(lparams);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			final HNewsBean bean = (HNewsBean) list.get(position);
			// Picurl holds several URLs separated by "{$}", and only the first is shown.
			List<String> listpic = NStringTools.nSplit(bean.getPicurl(), "{$}");
			if(listpic != null && listpic.size() >0){
				imageLoader.displayImage(listpic.get(0), holder.ivPic, optionslist);
			}else{
				// A null URI makes the loader show the empty-URI placeholder and not leave a
				// recycled cell's old image.
				imageLoader.displayImage(null, holder.ivPic, optionslist);
			}

			// The listener is set again on every bind, so a recycled view opens the bean now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JumpTools.JumpToDetailPics(context, bean.getId());
				}
			});
		}
		return convertView;
	}





	/**
	 * 视图类，为视图设置图片
	 */
	private class ViewHolder{
		private LinearLayout LlMeasureHeight;
		private ImageView ivPic;
	}
}
