/*
 * Binds each HNewsClassBean of the list into a recycled row. getView inflates the layout only when
 * no view is handed back and caches the row's two views in a ViewHolder tag. It then sets the
 * name, lets sizePicture fix the picture's size and hands the url to the shared ImageLoader. The
 * layout id is a constructor argument and sizePicture can be overridden, which is how
 * HClassBigAdapter reuses all of this for its wide rows.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid adapter of the categories: a square cell a third of the screen wide with the class picture
 * and name. Tapping a cell opens that class's page.
 */
public class HClassSquareAdapter extends BaseAdapter {

	protected Activity context;
	private LayoutInflater mInflater;
	private List<BaseBean> list;
	private int layoutId;
	protected ImageLoader imageLoader;
	/**
	 * Built once per adapter, with one placeholder for loading, an empty url and a failure, with
	 * memory and disc caching, and with RGB_565, which uses half the bitmap memory of ARGB_8888.
	 */
	private DisplayImageOptions optionslist;

	public HClassSquareAdapter(Activity context, LayoutInflater mInflater,
			List<BaseBean> list) {
		this(context, mInflater, list, R.layout.item_class_square);
	}

	/** A class list whose rows are the given layout (with ivClassPic and tvClassName). */
	protected HClassSquareAdapter(Activity context, LayoutInflater mInflater,
			List<BaseBean> list, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		this.mInflater = mInflater;
		this.list = list;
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
		// A null list gives no rows, so getItem and getView are never asked for one.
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated against parent without attaching to it, so the layout keeps its root's own
			// parameters.
			convertView = mInflater.inflate(layoutId, parent, false);
			holder.ivClassPic = (ImageView) convertView
					.findViewById(R.id.ivClassPic);
			holder.tvClassName = (TextView) convertView
					.findViewById(R.id.tvClassName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HNewsClassBean bean = (HNewsClassBean) list.get(position);
		holder.tvClassName.setText(bean.getNewsclassname());
		// The size is set before displayImage, so the placeholder already shows at the final size.
		sizePicture(holder.ivClassPic, bean);
		imageLoader.displayImage(bean.getNewsclasspicurl(), holder.ivClassPic,
				optionslist);
		// Set anew on every bind, because a recycled row would otherwise open the bean it showed
		// before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToListCommon(context, bean);
			}
		});
		return convertView;
	}

	/** A square a third of the screen wide. */
	protected void sizePicture(ImageView ivClassPic, HNewsClassBean bean) {
		// Integer division: a screen 1080 or 1081 pixels wide gives 360. The RelativeLayout
		// parameters assume the picture's parent in the layout is a RelativeLayout.
		int side = context.getWindowManager().getDefaultDisplay().getWidth() / 3;
		ivClassPic.setLayoutParams(new RelativeLayout.LayoutParams(side, side));
	}

	private class ViewHolder {
		ImageView ivClassPic;
		TextView tvClassName;
	}
}
