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

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * List adapter of the topics: a screen-wide cover and the topic name. The cover keeps the ratio
 * its URL carries, else 13:7. Tapping a row opens that topic's page.
 */
public class HClassBigAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater mInflater;
	private List<BaseBean> list;
	protected ImageLoader imageLoader;
	private DisplayImageOptions optionslist;

	public HClassBigAdapter(Activity context, LayoutInflater mInflater,
			List<BaseBean> list) {
		this.context = context;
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
			convertView = mInflater.inflate(R.layout.item_class_big, parent,
					false);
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
		DisplayMetrics outMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = width * 7 / 13;
		List<Integer> attr = NStringTools.getImageAttrFromUrl(bean
				.getNewsclasspicurl());
		if (attr != null) {
			height = width * attr.get(1) / attr.get(0);
		}
		holder.ivClassPic.setLayoutParams(new RelativeLayout.LayoutParams(width,
				height));
		imageLoader.displayImage(bean.getNewsclasspicurl(), holder.ivClassPic,
				optionslist);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToListCommon(context, bean);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView ivClassPic;
		TextView tvClassName;
	}
}
