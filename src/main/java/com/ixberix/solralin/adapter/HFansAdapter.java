/*
 * Builds the rows of a list of followed users from AttentionBean items: avatar, nickname, follower
 * and works counts, a nested grid of work thumbnails, and a follow/unfollow button. A click on the
 * button first checks login and refuses to follow oneself. It then posts userid and toid to the
 * remove service or the add service, chosen by the button's current text. On result "1" it flips
 * both the button text and the bean's isattention flag, so a recycled row redraws in the new
 * state. The inner PicAdapter splits a bean's picture URLs and work ids into two lists read by the
 * same index, so thumbnail i opens work i.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.AttentionBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.DgTools;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONObject;

public class HFansAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Every element must be an AttentionBean, because getView casts each one without a check.
	 */
	private List<BaseBean> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the loading dialog of the request that started last; the onSuccess and onFailure of
	 * any row dismiss whatever dialog it holds at that moment.
	 */
	private ProgressDialog progressDialog;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();// 照片动画
	DisplayImageOptions optionsheader,options640x340;


	public HFansAdapter(Activity context,List<BaseBean> list, LayoutInflater mInflater) {
		super();
		// initData reads only drawable ids and builds options, so it can run before the fields
		// below are assigned.
		initData();
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;

	}

	private void initData() {
		// Avatar options: the header drawable stands in for the image while loading, for an empty
		// URL and on failure, and corners are rounded with a radius of 10.
		optionsheader = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				// 图片加载时候显示的图片
				.showImageForEmptyUri(R.drawable.image_load_header)
				// 图片链接为空的时候显示的图片
				.showImageOnFail(R.drawable.image_load_header)// 图片加载失败的时候显示的图片
				.cacheInMemory(true)// 是否缓存至内存
				.cacheOnDisc(true)
				// 是否缓存至文件
				.considerExifParams(true)// 方向修正
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(10)).build();   //设置图片圆角
		
		// Thumbnail options for the nested grid: the same placeholder and caching, but no
		// rounding.
		options640x340 = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.image_load_tran_640x640)     // 图片加载时候显示的图片
         .showImageForEmptyUri(R.drawable.image_load_tran_640x640)   // 图片链接为空的时候显示的图片
         .showImageOnFail(R.drawable.image_load_tran_640x640)        // 图片加载失败的时候显示的图片 
		 .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		 .cacheInMemory(true)   // 是否缓存至内存
		 .cacheOnDisc(true)     // 是否缓存至文件    
		 .considerExifParams(true) // 方向修正                   
		  .build();
	}

	@Override
	public int getCount() {
		// A null list or an empty list both report 0 rows.
		return list != null&&list.size()>0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no bounds check, so this relies on position being below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated and its children are looked up only once; recycled rows reuse the
		// holder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null root, the layout params on the XML root element are not applied to the
			// row.
			convertView = mInflater.inflate(R.layout.item_fans_list, null,false);
			holder.itemImageView = (ImageView) convertView.findViewById(R.id.userFacePic);
			holder.itemTextView = (TextView) convertView.findViewById(R.id.userName);
			holder.itemButton = (TextView) convertView.findViewById(R.id.attentionbtn);
			holder.tvFansNum = (TextView) convertView.findViewById(R.id.tvFansNum);
			holder.tvNewsNum = (TextView) convertView.findViewById(R.id.tvNewsNum);
			holder.gvContent = (GridViewInScroll) convertView.findViewById(R.id.gvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The guard skips binding when the list is null or empty and returns the view as it is.
		if (list != null && list.size() > 0) {
			final AttentionBean attentionBean = (AttentionBean) list.get(position);
			imageLoader.displayImage(attentionBean.getFacepicurl(), holder.itemImageView, optionsheader,animateFirstListener);
			holder.itemTextView.setText(attentionBean.getNickname());
			holder.tvFansNum.setText(attentionBean.getAttentionnum()+"粉丝");
			holder.tvNewsNum.setText(attentionBean.getNewsnum()+"幅(组)作品");
			 // A new PicAdapter is created on every bind, because a recycled row's grid must show
			 // this bean's pictures.
			 PicAdapter adapter = new PicAdapter(attentionBean);
			 holder.gvContent.setAdapter(adapter);
			// The setOnClickListener call below makes the view clickable again, so the button
			// still responds.
			holder.itemButton.setClickable(false);
			// An isattention of "1" means the user is already followed, so the button offers to
			// unfollow.
			if ("1".equals(attentionBean.getIsattention())) {
				holder.itemButton.setText("取消关注");
			}else {
				holder.itemButton.setText("关注");
			}
			final ViewHolder itemHolder = holder;
			holder.itemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UtilTools.isLogin()) {
						final String userid = attentionBean.getUserid();
						// Both ids are compared as strings; a match shows a toast and sends no
						// request.
						if (userid.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
							ViewTools.showShortToast(context, "请不要关注自己");
						}else {
							JSONObject params = new JSONObject();
							try {
								params.put("userid", BaseApplication.getLoginUserBean().getUserid().toString()); // 用户id
								params.put("toid", userid);//被关注的用户id
								// The request is chosen by the button text, not by the bean flag;
								// a successful response keeps the two in step.
								if (itemHolder.itemButton.getText() != null
										&& "取消关注".equals(itemHolder.itemButton.getText())) {
									try {
										// This posts params to RemoveAttentionService, and onStart
										// shows the loading dialog before the request goes out.
										new BaseRequestPost(new HttpUtils(),new RequestCallBack<String>() {
													@Override
													public void onStart() {
														super.onStart();
														progressDialog = ViewTools
																.showLoading(context,
																		"正在执行操作...");
													}
													@Override
													public void onSuccess(ResponseInfo<String> responseInfo) {
														progressDialog.dismiss();
														if (responseInfo != null) {
															try {
																JSONObject jsonObject = new JSONObject(responseInfo.result);
																// Result "1" means success, "2" shows the server's
																// message and "3" shows a server error. Any other
																// value gives no feedback, and a body that cannot be
																// read shows a server error.
																if (UtilTools.getJSONString("result",jsonObject).equals("1")) {
																	// The bean flag is set to "0" as well, so rebinding
																	// this position shows "关注" and sends a follow
																	// request next time.
																	itemHolder.itemButton.setText("关注");
																	((AttentionBean) list.get(position)).setIsattention("0");
																	ViewTools.showShortToast(context,"取消关注成功！");
																}else if (UtilTools.getJSONString("result",jsonObject).equals("2")) {
																	ViewTools.showShortToast(context,jsonObject.getString("message"));
																}else if (UtilTools.getJSONString("result",jsonObject).equals("3")) {
																	ViewTools.showShortToast(context,"服务器错误！");
																}
															} catch (Exception e) {
																e.printStackTrace();
																ViewTools.showShortToast(context,"服务器错误！");
															}
														}
													}
													@Override
													public void onFailure(HttpException error, String msg) {
														// On a transport failure the row stays unchanged.
														progressDialog.dismiss();
														ViewTools.showShortToast(context, "网络错误！");
													}
												}).execute(CommonRequestUrl.RemoveAttentionService, params);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// Follow branch: it posts the same params to
									// AddAttentionService.
									new BaseRequestPost(new HttpUtils(),
										new RequestCallBack<String>() {
											@Override
											public void onStart() {
												super.onStart();
												progressDialog = ViewTools
														.showLoading(context,
																"正在执行操作...");
											}
											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												progressDialog.dismiss();
												if (responseInfo != null) {
													try {
														JSONObject jsonObject = new JSONObject(
																responseInfo.result);
														if (UtilTools.getJSONString("result",jsonObject).equals("1")) {
															// After a follow succeeds, an "attention" action for
															// the followed user is also recorded through DgTools
															// before the row is updated.
															DgTools.AddAction(context,"",userid,"attention");
															itemHolder.itemButton.setText("取消关注");
															((AttentionBean) list.get(position)).setIsattention("1");
															ViewTools.showShortToast(context,"关注成功！");
														}else if (UtilTools.getJSONString("result",jsonObject).equals("2")) {
															ViewTools.showShortToast(context,jsonObject.getString("message"));
														}else if (UtilTools.getJSONString("result",jsonObject).equals("3")) {
															ViewTools.showShortToast(context,"服务器错误！");
														}
													} catch (Exception e) {
														e.printStackTrace();
														ViewTools.showShortToast(context,"服务器错误！");
													}
												}
											}
											@Override
											public void onFailure(HttpException error, String msg) {
												progressDialog.dismiss();
												ViewTools.showShortToast(context, "网络错误！");
											}
										}).execute(CommonRequestUrl.AddAttentionService, params);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// 没有登录，弹出登录提示框
						ViewTools.showConfirm(context, "","登录后才能关注", "确定", "取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// Confirming opens the login screen; the cancel listener
										// below does nothing, so the dialog only closes.
										JumpTools.JumpToUserLogin(context);
									}
								},new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
									}
								});
					}
				}
			});
			// A tap anywhere else on the row opens that user's profile.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(context, ((AttentionBean) list.get(position)).getUserid().toString());
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, so getView does not call findViewById again for
	 * recycled rows.
	 */
	private class ViewHolder {
		ImageView itemImageView = null;
		TextView itemTextView = null;
		TextView itemButton = null;
		TextView tvFansNum = null;
		TextView tvNewsNum = null;
		GridViewInScroll gvContent = null;
	}
	
	/**
	 * Feeds the thumbnail grid inside one row from a single bean.
	 */
	private class PicAdapter extends BaseAdapter {
		List<String> listpic;
		List<String> listids;
		AttentionBean attentionBean;
		public PicAdapter(AttentionBean attentionBean) {
			super();
			this.attentionBean = attentionBean;
			// listpic and listids are read by the same index, so the id list must have at least as
			// many entries as the picture list, or a tap on a later thumbnail fails.
			listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
			listids = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewsid(), ""));
		}

		@Override
		public int getCount() {
			// The count is parsed again from the same string, so it equals the size of listpic
			// built in the constructor.
			List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
			return listpic!=null?listpic.size():0;
		}

		@Override
		public Object getItem(int position) {
			List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
			return listpic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are not recycled here; each call inflates a fresh thumbnail.
			View view = mInflater.inflate(R.layout.item_fans_list_pic, null, false);
			ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
			// Each thumbnail is a square one fifth of the screen width; for example, a 1080 px
			// screen gives 216 × 216.
			int width = context.getWindowManager().getDefaultDisplay().getWidth()/5;
			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, width);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			ivPic.setLayoutParams(lparams);
			imageLoader.displayImage(listpic.get(position), ivPic, options640x340, animateFirstListener);
			ivPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the work whose id sits at the same index as the tapped picture.
					JumpTools.JumpToDetailPics(context, listids.get(position));
				}
			});
			return view;
		}

	}
}
