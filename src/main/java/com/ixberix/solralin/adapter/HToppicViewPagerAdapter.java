/*
 * Runs a banner carousel of HArticleBean items that appears endless. getCount reports the list
 * size times 9999, and instantiateItem maps each page position back onto the list with a modulo.
 * Each page is a full-width image with a 7:13 height-to-width ratio, showing the first of the
 * bean's list picture URLs. A tap opens the jump URL when one is present; otherwise it opens the
 * first news id.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HToppicViewPagerAdapter extends PagerAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	private List<BaseBean> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;
	public HToppicViewPagerAdapter(Activity ctx, LayoutInflater inflater, List<BaseBean> list) {
		this.context = ctx;
		this.list = list;
		this.mInflater = inflater;
		initData();
	}
	/**
	 * Removes the page that instantiateItem added to the container.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void initData() {
		options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.image_load_tran_640x640)        
	            .showImageForEmptyUri(R.drawable.image_load_tran_640x640)      
	            .showImageOnFail(R.drawable.image_load_tran_640x640)         
				.cacheInMemory(true)// 是否缓存至内存
				.cacheOnDisc(true)// 是否缓存至文件
				.considerExifParams(true)// 方向修正
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh view is inflated for each page; destroyItem removes it from the container.
		View convertView = mInflater.inflate(R.layout.item_viewpager_toppic, null);
		ViewHold holder = new ViewHold();
		holder.ivPic =  (ImageView) convertView.findViewById(R.id.ivToppic);
		//-----设置图片的高度和顶部宽度--------------------------------------------------
		DisplayMetrics dm =context.getResources().getDisplayMetrics();
		// The multiplication runs before the integer division; for example, a 1080 px width gives
		// 1080 × 7 / 13 = 581 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels + 0 , (dm.widthPixels * 7/13));
		lp.leftMargin = 0;
		holder.ivPic.setLayoutParams(lp);
		// Tags the image with its pager position, for example "ivPic3".
		holder.ivPic.setTag("ivPic"+position);
		
		if (list != null && list.size() > 0) {
			// The modulo maps the large virtual position onto the real list; with 3 items,
			// position 7 shows item 1.
			final HArticleBean bean = (HArticleBean) list.get(position%list.size());
			List<String> listpics = UtilTools.getListUrls(NStringTools.GetResultString(bean.getListpicurl(), "")); 
			if (listpics != null && listpics.size() > 0) {
				imageLoader.displayImage(listpics.get(0), holder.ivPic, options);
			}else {
				// An empty URI shows the empty-URI placeholder.
				imageLoader.displayImage("", holder.ivPic, options);
			}
			holder.ivPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a null jumpurl falls back to the news id; an empty but non-null value
					// still goes to the website branch.
					if (bean.getJumpurl()!= null) {
						JumpTools.JumpToWebsite(context, bean.getActiontitle(), bean.getJumpurl());
					}else {
						List<String> newsidList = UtilTools.getListUrls(NStringTools.GetResultString(bean.getNewsid(), "")); 
			            if (newsidList != null && newsidList.size() > 0) {
							// When there is no news id, the tap does nothing.
							JumpTools.JumpToDetailPics(context, newsidList.get(0));
						}
					}
				}
			});
		}
		
		container.addView(convertView);
		return convertView;
	}
	@Override
	public int getCount() {
		// For example, 4 items give 39996 pages, and a null list gives 0. An empty list also gives
		// 0.
		return list!=null?list.size()*9999:0;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its key, so a page matches only when the two
		// are the same object.
		return view==object;
	}
	
	private class ViewHold{
		private ImageView ivPic;
	}
}
