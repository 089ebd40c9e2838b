/*
 * Binds a list of beans to rows that each show a nickname, text content, a relative time, a
 * rounded avatar and one picture taken from the bean's picture list. Rows are recycled through a
 * holder stored in the view's tag, so getView fills every field again on each call. All images go
 * through the shared ImageLoader with the single options set built in initData, which the
 * constructor runs before any row is drawn. Tapping the avatar opens the user's info screen, and
 * tapping the picture opens a picture detail screen for the first parsed news id.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HArticleComentAdapter extends BaseAdapter{

	protected ImageLoader imageLoader;
	/**
	 * Shared by both image views: one placeholder for loading, empty URI and failure, memory and
	 * disk caching, EXIF orientation, and corners rounded with radius 10.
	 */
	DisplayImageOptions optionsHeader;
	//ListView load animation
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Activity context;
	private List<BaseBean> list;
	private int showtype=1;
	private LayoutInflater mInflater;
	
	public HArticleComentAdapter(Activity context,LayoutInflater mInflater,List<BaseBean> list){
		this.context=context;
		this.list=list;
		this.mInflater=mInflater;
		initData();
	}
	
	public void initData(){
		imageLoader = ImageLoader.getInstance();
		optionsHeader = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))//set corner
				.build();		
		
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
		// A row is inflated only when no recycled view is given, and the holder caches the five
		// lookups so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_article_all_comment, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
			holder.ivHeader =(ImageView) convertView.findViewById(R.id.ivHeader);
			holder.ivHeaderOther =(ImageView) convertView.findViewById(R.id.ivHeaderOther);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every element is cast to HArticleBean, so the list must hold only that bean type.
		if (list != null && list.size() > 0) {
			// Declared final so the click listeners below can capture it.
			final HArticleBean bean=(HArticleBean) list.get(position);
			
			holder.tvName.setText(NStringTools.getString(bean.getNickname(),""));
			holder.tvComment.setText(NStringTools.getString(bean.getContent(), ""));
			holder.tvTime.setText(DateHelper.cntTimeDifference(bean.getCreatetime(), "前"));
			imageLoader.displayImage(bean.getFacePicurl(),holder.ivHeader,optionsHeader,animateFirstListener);
			
			// Set visible on every bind because a recycled row keeps whatever visibility its view
			// had before.
			holder.ivHeaderOther.setVisibility(View.VISIBLE);
			
			// Only the first parsed URL is shown; when none is found an empty URI is passed, so
			// the loader shows the empty-URI placeholder instead of the recycled row's old
			// picture.
			List<String> listpic=UtilTools.getListUrls(NStringTools.GetResultString(bean.getListpicurl(), ""));
			if (listpic != null && listpic.size() > 0) {
				imageLoader.displayImage(listpic.get(0), holder.ivHeaderOther,optionsHeader,animateFirstListener); 
			}else{
				imageLoader.displayImage("", holder.ivHeaderOther,optionsHeader,animateFirstListener);
			}
			// Listeners are replaced on each bind so a recycled row acts on the bean it now shows,
			// not the previous one.
			holder.ivHeader.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					JumpTools.JumpToShowUserInfo(context, bean.getUserid());
				}
			});
			holder.ivHeaderOther.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The news id field is parsed with the same list helper and only its first
					// entry is used; any exception, such as from an empty result, is printed and
					// the tap does nothing.
					try {
						List<String> newsidList=UtilTools.getListUrls(NStringTools.GetResultString(bean.getNewsid(), ""));
						JumpTools.JumpToDetailPics(context, newsidList.get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return convertView;
	}
	
	
	/**
	 * 行为转化为字符串
	 */
	private String actionTypeToStr(String actionType) {
		// Maps action codes "1" to "5" to their labels and returns an empty string for any other
		// code; a null code throws NullPointerException, since switching on a null String does.
		String str = "";
		switch (actionType) {
		case "1":
			str = "发布";
			break;
		case "2":
			str = "称赞";
			break;
		case "3":
			str = "收藏";
			break;
		case "4":
			str = "评论";
			break;
		case "5":
			str = "关注";
			break;
		default:
			break;
		}
		return str;
	}
	
	
	private class ViewHolder {
		TextView tvName,tvTime,tvComment;
		ImageView ivHeader,ivHeaderOther;
	}

}
