/*
 * Binds a list of HArticleBean items into activity-feed rows, each with the actor's avatar,
 * nickname, time, action verb and title, followed by either a secondary round thumbnail or a
 * nested list of pictures. The showtype passed to a constructor selects the rules that decide
 * between these, and showheader both hides the header block and changes how many nested picture
 * rows appear. The nested PicContentAdapter binds one row per picture with its count, collect and
 * like labels. Clicks on these labels post requests through AddCollectionService,
 * RemoveCollectionService or AddSurpportService, whose callbacks update the label, the flag list
 * captured by the click handler and the bean, so a later bind shows the change. All images go
 * through the shared ImageLoader singleton with option sets built in initData.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.solralin.view.ListViewInScroll;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 图文动态列表适配器
 * 
 */
public class HArticleAdapter extends BaseAdapter {
	/**
	 * Held as an Activity, not just a Context, because PicContentAdapter reads its window manager
	 * for the screen width and the jump helpers receive it.
	 */
	private Activity context;
	/**
	 * Every element is cast to HArticleBean in getView, so only that type may be stored here.
	 */
	private List<BaseBean> list;
	private LayoutInflater mInflater;
	/**
	 * Rounded avatar and thumbnail options, cached on disc but not in memory.
	 */
	DisplayImageOptions optionsHeader;
	protected ImageLoader imageLoader;
	/**
	 * Full-width picture options; the inner PicContentAdapter also reads this field through its
	 * enclosing instance.
	 */
	DisplayImageOptions options320x240;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Layout mode: 1 by default; 2, 4 and 5 have their own branches in getView, and any other
	 * value binds only the header texts and avatar.
	 */
	private int showtype = 1;
	// 是否显示头部
	private boolean showheader = true;

	/**
	 * Keeps the default showtype 1 and showheader true.
	 */
	public HArticleAdapter(Activity context, LayoutInflater mInflater,
			List<BaseBean> list) {
		super();
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;
		initData();
	}

	/**
	 * Overload picked by the int argument; sets the layout mode and leaves showheader true.
	 */
	public HArticleAdapter(Activity context, LayoutInflater mInflater,
			int showtype, List<BaseBean> list) {
		super();
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;
		this.showtype = showtype;
		initData();
	}

	/**
	 * Overload picked by the boolean argument; keeps showtype 1.
	 */
	public HArticleAdapter(Activity context, LayoutInflater mInflater,
			boolean showheader, List<BaseBean> list) {
		super();
		this.context = context;
		this.list = list;
		this.showheader = showheader;
		this.mInflater = mInflater;
		initData();
	}

	/**
	 * Called last by each constructor so imageLoader and both option sets exist before the first
	 * getView.
	 */
	public void initData() {
		imageLoader = ImageLoader.getInstance();
		// The same placeholder covers loading, an empty URI and a failed load, and the displayer
		// rounds corners with a radius of 10 pixels.
		optionsHeader = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header).cacheInMemory(false)
						.cacheOnDisc(true).considerExifParams(true)
						.displayer(new RoundedBitmapDisplayer(10)).build();

				// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving memory for
				// the full-width pictures that are also kept in the memory cache.
				options320x240 = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.image_load_tran_640x640)
						.showImageForEmptyUri(
				R.drawable.image_load_tran_640x640)
				.showImageOnFail(R.drawable.image_load_tran_640x640)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for one.
		return (list != null) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount this does not check for a null list.
		return list.get(position);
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
			// Passing parent with attachToRoot false lets the row take its layout params from the
			// parent type while the ListView attaches it itself.
			convertView = mInflater.inflate(R.layout.item_article_all, parent,
					false);

			holder.llHeader = convertView.findViewById(R.id.llHeader);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvUserOther = (TextView) convertView
					.findViewById(R.id.tvUserOther);

			holder.tvActionType = (TextView) convertView
					.findViewById(R.id.tvActionType);
			holder.tvUserOther = (TextView) convertView
					.findViewById(R.id.tvUserOther);
			holder.lvPicContent = (ListViewInScroll) convertView
					.findViewById(R.id.lvPicContent);
			holder.ivHeader = (ImageView) convertView
					.findViewById(R.id.ivHeader);
			holder.ivHeaderOther = (ImageView) convertView
					.findViewById(R.id.ivHeaderOther);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// With a non-empty list the bean at position is cast and bound; a recycled view otherwise
		// keeps its old contents.
		if (list != null && list.size() > 0) {
			final HArticleBean bean = (HArticleBean) list.get(position);
			if (showheader) {
				holder.llHeader.setVisibility(View.VISIBLE);
			} else {
				holder.llHeader.setVisibility(View.GONE);
			}
			holder.tvName.setText(NStringTools.getString(bean.getNickname(),
					""));
			// The action type code becomes a verb, for example "4" becomes 评论了 (commented);
			// unknown codes show nothing.
			holder.tvActionType.setText(actionTypeToStr(NStringTools
					.getString(bean.getActiontype(), "")));
			holder.tvUserOther.setText(NStringTools.getString(
					bean.getActiontitle(), ""));

			// The creation time is passed with the suffix 前 ("ago").
			holder.tvTime.setText(DateHelper.cntTimeDifference(
					bean.getCreatetime(), "前"));
			// Header avatar of the acting user; a null or empty URL shows the header placeholder.
			imageLoader.displayImage(bean.getFacePicurl(), holder.ivHeader,
					optionsHeader, animateFirstListener);

			// Mode 1: only a follow action ("5") shows the other user's thumbnail, and every other
			// action shows the nested picture list.
			if (showtype == 1) {
				if (NStringTools.getString(bean.getActiontype(), "").equals("5")) {
					holder.ivHeaderOther.setVisibility(View.VISIBLE);
					// The thumbnail is the first picture URL parsed from listpicurl.
					List<String> listpic = UtilTools.getListUrls(NStringTools
							.GetResultString(bean.getListpicurl(), ""));
					if (listpic != null && listpic.size() > 0) {
						imageLoader.displayImage(listpic.get(0),
								holder.ivHeaderOther, optionsHeader,
								animateFirstListener);
					} else {
						// An empty URI makes the loader show the placeholder configured for empty
						// URIs, replacing any image left by a recycled row.
						imageLoader.displayImage("", holder.ivHeaderOther,
								optionsHeader, animateFirstListener);
					}
					// Tapping the thumbnail of a follow action opens the followed user's profile
					// through otherid.
					holder.ivHeaderOther.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							JumpTools.JumpToShowUserInfo(context,
									bean.getOtherid());
						}
					});
					// Clearing the adapter removes any nested pictures left on a recycled row that
					// showed them.
					holder.lvPicContent.setAdapter(null);
				} else {
					holder.ivHeaderOther.setVisibility(View.GONE);
					// A new nested adapter is made on each bind because it holds this row's bean.
					PicContentAdapter picContentAdapter = new PicContentAdapter(
							context, bean);
					holder.lvPicContent.setAdapter(picContentAdapter);
				}
			} else if (showtype == 2) {
				// Mode 2 is the reverse of mode 1: only a publish action ("1") shows nested
				// pictures, and every other action shows the thumbnail.
				if (NStringTools.getString(bean.getActiontype(), "").equals("1"))
				{
					holder.ivHeaderOther.setVisibility(View.GONE);
					PicContentAdapter picContentAdapter = new PicContentAdapter(
							context, bean);
					holder.lvPicContent.setAdapter(picContentAdapter);
				} else {
					holder.ivHeaderOther.setVisibility(View.VISIBLE);
					List<String> listpic = UtilTools.getListUrls(NStringTools
							.GetResultString(bean.getListpicurl(), ""));
					if (listpic != null && listpic.size() > 0) {
						imageLoader.displayImage(listpic.get(0),
								holder.ivHeaderOther, optionsHeader,
								animateFirstListener);
					} else {
						imageLoader.displayImage("", holder.ivHeaderOther,
								optionsHeader, animateFirstListener);
					}
					// A null action type counts as "". Types without a case clear the click
					// listener, so a recycled view keeps none from another row.
					switch (NStringTools.getString(bean.getActiontype(), "")) {
					case "1":
					case "2":
					case "3":
					case "4":
						// Actions 1 to 4 open the picture detail of the first news id; an
						// exception such as an empty id list is printed and the tap does nothing.
						holder.ivHeaderOther
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										try {

											List<String> newsidList = UtilTools
													.getListUrls(NStringTools
															.GetResultString(
																	bean.getNewsid(),
																	""));
											JumpTools
													.JumpToDetailPics(
															context,
															newsidList.get(0));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						break;
					// A follow action opens the other user's profile, as in mode 1.
					case "5":
						holder.ivHeaderOther
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										JumpTools.JumpToShowUserInfo(context,
												bean.getOtherid());
									}
								});
						break;
					default:
						holder.ivHeaderOther.setOnClickListener(null);
						break;
					}
					
					holder.lvPicContent.setAdapter(null);
				}
			} 
			else if (showtype == 5 || showtype == 4) {

				// Modes 4 and 5 always show the thumbnail and never the nested list, and they also
				// handle share ("6") and notice ("7") actions.
				holder.ivHeaderOther.setVisibility(View.VISIBLE);
				List<String> listpic = UtilTools.getListUrls(NStringTools
						.GetResultString(bean.getListpicurl(), ""));
				if (listpic != null && listpic.size() > 0) {
					imageLoader.displayImage(listpic.get(0),
							holder.ivHeaderOther, optionsHeader,
							animateFirstListener);
				} else {
					imageLoader.displayImage("", holder.ivHeaderOther,
							optionsHeader, animateFirstListener);
				}
				// The same click mapping as mode 2, with cases 6 and 7 added and a null listener
				// for other types.
				switch (NStringTools.getString(bean.getActiontype(), "")) {
				case "1":
				case "2":
				case "3":
				case "4":
					holder.ivHeaderOther.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {

								List<String> newsidList = UtilTools
										.getListUrls(NStringTools
												.GetResultString(
														bean.getNewsid(),
														""));
								JumpTools.JumpToDetailPics(context, newsidList
										.get(0));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case "5":
					holder.ivHeaderOther.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							JumpTools.JumpToShowUserInfo(context,
									bean.getOtherid());
						}
					});
					break;
				case "6":
					// A share opens the picture detail exactly as actions 1 to 4 do.
					holder.ivHeaderOther.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {

								List<String> newsidList = UtilTools
										.getListUrls(NStringTools
												.GetResultString(
														bean.getNewsid(),
														""));
								JumpTools.JumpToDetailPics(context, newsidList
										.get(0));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				case "7":
					holder.ivHeaderOther.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// A notice with a jump URL opens it as a web page with an empty title;
							// without one it falls back to the first news id, for example a null
							// jumpurl with newsid "88" opens the detail for "88".
							if (bean.getJumpurl() != null) {
								JumpTools.JumpToWebsite(context, "",
										bean.getJumpurl());
							} else {
								try {
									List<String> newsidList = UtilTools
											.getListUrls(NStringTools
													.GetResultString(
															bean.getNewsid(),
															""));
									JumpTools.JumpToDetailPics(context,
											newsidList.get(0));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					break;
				default:
					holder.ivHeaderOther.setOnClickListener(null);
					break;
				}

				holder.lvPicContent.setAdapter(null);
			}
			// The avatar opens the acting user's profile through userid, while the thumbnail
			// listeners use otherid or newsid.
			holder.ivHeader.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpTools.JumpToShowUserInfo(context, bean.getUserid());
				}
			});

		}

		return convertView;
	}

	/**
	 * Caches the row views found once at inflation so binds skip findViewById.
	 */
	private static class ViewHolder {
		View llHeader;
		TextView tvName;
		TextView tvTime;
		TextView tvActionType;
		TextView tvUserOther;
		ListViewInScroll lvPicContent;
		ImageView ivHeader;
		ImageView ivHeaderOther;
	}

	/**
	 * type must not be null, because a switch on a null String throws; getView passes the result
	 * of getString with default "". Codes 1 to 7 map to published, praised, collected, commented,
	 * followed, shared and posted a notice; any other code returns "".
	 */
	private String actionTypeToStr(String type) {

		String result = "";
		switch (type) {
		case "1":
			result = "发表了";

			break;
		case "2":
			result = "称赞了";
			break;
		case "3":
			result = "收藏了";
			break;
		case "4":
			result = "评论了";
			break;
		case "5":
			result = "关注了";
			break;
		case "6":
			result = "分享了";
			break;
		case "7":
			result = "发布通知";
			break;

		}

		return result;

	}

	// 图文
	public class PicContentAdapter extends BaseAdapter {
		/**
		 * Binds one article's pictures, each row showing the image sized to screen width plus its
		 * picture count, collect count and like count.
		 */
		private Activity context;
		private HArticleBean articleBean;
		/**
		 * These shadow the outer adapter's fields of the same names; picture loading in getView
		 * uses the outer options320x240, since this class declares none.
		 */
		protected ImageLoader imageLoader;
		DisplayImageOptions optionsHeader;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		/**
		 * initData runs last, so the loader and options are ready before any bind.
		 */
		public PicContentAdapter(Activity context, HArticleBean articleBean) {
			super();
			this.context = context;
			this.articleBean = articleBean;
			initData();
		}

		/**
		 * Unlike the outer header options, these also keep images in the memory cache.
		 */
		public void initData() {
			imageLoader = ImageLoader.getInstance();
			optionsHeader = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_load_header)
					.showImageForEmptyUri(R.drawable.image_load_header)
					.showImageOnFail(R.drawable.image_load_header)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(10)).build();

		}

		@Override
		public int getCount() {
			// The URL list is parsed again on each call. With the header shown there is one row
			// per URL; without it there is one row whenever parsing gives a list, so three URLs
			// give 1 row showing the first picture.
			int i = 0;
			List<String> listpic = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getListpicurl(), ""));
			if (showheader) {
				if (listpic != null) {
					i = listpic.size();
				}
			} else {
				if (listpic != null) {
					i = 1;
				} else {
					i = 0;
				}
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			// Parses the URLs again and returns the one at position.
			List<String> listpic = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getListpicurl(), ""));
			return listpic.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderpic holder;
			if (null == convertView) {
				holder = new ViewHolderpic();
				// Inflated with no parent; the picture's size is set later from the screen width.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_article_all_contentpic, null);
				holder.ivContentPic = (ImageView) convertView
						.findViewById(R.id.ivContentPic);
				holder.tvPicNums = (TextView) convertView
						.findViewById(R.id.tvPicNums);// 图集图片数

				holder.rlPicNum = convertView.findViewById(R.id.rlPicNum);
				holder.tvCollectNum = (TextView) convertView
						.findViewById(R.id.tvCollectNum);
				holder.tvZhanNum = (TextView) convertView
						.findViewById(R.id.tvZhanNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderpic) convertView.getTag();
			}

			// Each per-picture field of the bean is parsed into a list indexed in parallel by
			// position, so entry 2 of every list belongs to the third picture.
			List<String> listpic = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getListpicurl(), ""));
			List<String> listpicnum = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getNewsnum(), ""));
			UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getCommentnum(), ""));
			List<String> listsupportnum = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getSupportnum(), ""));
			// The flag lists are rebuilt from the bean on every bind; the request callbacks write
			// their flags and counts back to the bean, so a later bind shows them.
			final List<String> listissupport = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getIssupport(), ""));
			final List<String> listiscollect = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getIscollected(), ""));
			final List<String> listcollectnum = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getCollectnum(), ""));

			// Final copies let the click listeners below capture these lists for this position.
			final List<String> listpicurl = listpic;
			final List<String> newsidList = UtilTools.getListUrls(NStringTools
					.GetResultString(articleBean.getNewsid(), ""));
			if (listpic != null && listpic.size() > 0) {
				// Any exception while binding is printed and leaves the row partly bound, skipping
				// the rest of this block.
				try {

					// Index is checked before reading. A count of "0" or "1" hides the badge, and
					// "5" shows it with the text 5.
					if (listpicnum != null && listpicnum.size() > position) {
						holder.tvPicNums.setText(listpicnum.get(position));
						if (listpicnum.get(position).equals("0")
								|| listpicnum.get(position).equals("1")) {
							holder.tvPicNums.setVisibility(View.GONE);
							holder.rlPicNum.setVisibility(View.GONE);
						} else {
							holder.tvPicNums.setVisibility(View.VISIBLE);
							holder.rlPicNum.setVisibility(View.VISIBLE);
						}
					}
					// The collect label is bound and made clickable only when a count exists at
					// this position.
					if (listcollectnum != null
							&& listcollectnum.size() > position) {
						holder.tvCollectNum.setText(listcollectnum
								.get(position));
						final TextView collecttextView = holder.tvCollectNum;
						holder.tvCollectNum
								.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								// Logged-in users post a request for this picture's newsid and
								// picurl. Otherwise a confirm dialog offers login, and its cancel
								// button does nothing.
								if (UtilTools.isLogin()) {
									try {
										JSONObject params = new JSONObject();
										params.put("newsid",
												newsidList.get(position));
										params.put("picurl",
												listpicurl.get(position));

										// A flag of "1" means already collected, so the tap
										// removes it; otherwise it adds with isdelete 0. The
										// service gets the shared flag list and this label so its
										// callback can update both.
										if (listiscollect.get(position)
												.equals("1")) {
											new RemoveCollectionService(
													context, articleBean, position,
													listiscollect,
													collecttextView)
													.execute(
															CommonRequestUrl.DeleteCollectionService,
									params);
										} else {
											params.put("isdelete", 0);
											new AddCollectionService(context,
													articleBean, position, listiscollect,
													collecttextView)
													.execute(
															CommonRequestUrl.AddCollectionService,
									params);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									ViewTools.showConfirm(context, "", "登录后才能收藏",
											"确定", "取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													JumpTools
													.JumpToUserLogin(context);
												}
											}, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {

												}
											});
								}

							}
						});
					}
					// The like label follows the same rule: bound only when a count exists at this
					// position.
					if (listsupportnum != null
							&& listsupportnum.size() > position) {
						holder.tvZhanNum.setText(listsupportnum.get(position));
						final TextView zhantextView = holder.tvZhanNum;
						holder.tvZhanNum.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (UtilTools.isLogin()) {

									try {
										JSONObject params = new JSONObject();
										params.put("newsid",
												newsidList.get(position));
										params.put("picurl",
												listpicurl.get(position));

										// The current flag sets the direction: "1" sends isdelete
										// 1 to remove the like, and anything else sends 0 to add
										// one. The same value goes to the service so its callback
										// knows which way to move the count.
										int isdel = 0;
										if (listissupport.get(position).equals(
												"1")) {
											isdel = 1;
										} else {
											isdel = 0;
										}
										params.put("isdelete", isdel);
										new AddSurpportService(context, articleBean, isdel,
												position, listissupport,
												zhantextView)
												.execute(
														CommonRequestUrl.AddSupportService,
														params);

									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									ViewTools.showConfirm(context, "", "登录后才能点赞",
											"确定", "取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													JumpTools
													.JumpToUserLogin(context);
												}
											}, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {

												}
											});
								}

							}
						});
					}

					// Icons are chosen from the flags on each bind, so a recycled row shows this
					// picture's state. setCompoundDrawables draws using the drawable's bounds,
					// which is why setBounds runs first.
					if (listiscollect != null
							&& listiscollect.size() > position) {

						if (listiscollect.get(position) != null
								&& listiscollect.get(position).equals("1")) {
							Drawable drawable = context.getResources()
									.getDrawable(
											R.drawable.icon_pic_collect_yellow);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.tvCollectNum.setCompoundDrawables(drawable,
									null, null, null);
						} else {
							Drawable drawable = context
									.getResources()
									.getDrawable(
											R.drawable.icon_pic_collect_white);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.tvCollectNum.setCompoundDrawables(drawable,
									null, null, null);
						}
					}
					// Red marks a picture this user liked and white one not liked.
					if (listissupport != null
							&& listissupport.size() > position) {

						if (listissupport.get(position) != null
								&& listissupport.get(position).equals("1")) {
							Drawable drawable = context.getResources()
									.getDrawable(R.drawable.icon_pic_zhan_red);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.tvZhanNum.setCompoundDrawables(drawable,
									null, null, null);
						} else {
							Drawable drawable = context
									.getResources()
									.getDrawable(R.drawable.icon_pic_zhan_white);
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							holder.tvZhanNum.setCompoundDrawables(drawable,
									null, null, null);
						}
					}

					// 按图片宽高比例缩放到屏幕宽度
					List<Integer> listImageAttr = NStringTools
							.getImageAttrFromUrl(listpic.get(position));

					// The view height keeps the picture's aspect ratio at screen width: for a
					// 1080-pixel screen and a 640×480 picture, 1080 × 480 / 640 = 810. Multiplying
					// before dividing keeps integer precision. Without size data the view keeps
					// its layout size.
					if (listImageAttr != null) {
						DisplayMetrics outMetrics = new DisplayMetrics();
						context.getWindowManager().getDefaultDisplay()
								.getMetrics(outMetrics);
						int width_display = outMetrics.widthPixels;

						int height_display = width_display
								* listImageAttr.get(1)
								/ listImageAttr.get(0);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								width_display, height_display);
						holder.ivContentPic.setLayoutParams(lp);

					}

					// Loaded after the size is set, so the placeholder and image fill the scaled
					// view.
					imageLoader.displayImage(listpic.get(position),
							holder.ivContentPic, options320x240,
							animateFirstListener);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			} else {

				// With no pictures an empty URI shows the empty placeholder.
				imageLoader.displayImage("", holder.ivContentPic,
						options320x240, animateFirstListener);
			}
			// Tapping the picture opens the detail of the news id at this position; a missing
			// entry is printed and ignored.
			holder.ivContentPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						JumpTools.JumpToDetailPics(context,
								newsidList.get(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the nested row's views; rlPicNum is the badge container hidden together with the count
	 * text.
	 */
	static class ViewHolderpic {
		ImageView ivContentPic;
		TextView tvPicNums;
		TextView tvCollectNum;
		TextView tvZhanNum;
		View rlPicNum;
	}

	/**
	 * The "{$}"-joined list with its entry at position set to value.
	 */
	private static String replaceAt(String joined, int position, String value) {
		// position must lie within the parsed list, or set throws. For "0{$}1{$}0", position 2 and
		// value "1", the result is "0{$}1{$}1".
		List<String> items = UtilTools.getListUrls(joined);
		items.set(position, value);
		return TextUtils.join("{$}", items);
	}

	/**
	 * Posts an add-collection request. On result "1" it turns the icon yellow, adds one to the
	 * label and stores "1" at position in the flag list shared with the click handler and, with
	 * the new count, in the bean.
	 */
	private class AddCollectionService extends BaseRequestPost {
		public AddCollectionService(final Context context, final HArticleBean bean,
				final int position, final List<String> list, final TextView textView) {
			super(new HttpUtils(), new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On a network failure only a toast shows, and neither the icon, the count nor
					// the flag change.
					ViewTools.showShortToast(context, "网络错误");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(context, "收藏成功");

								Drawable drawable = context.getResources()
										.getDrawable(
												R.drawable.icon_pic_collect_yellow);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());

								textView.setCompoundDrawables(drawable, null,
										null, null);
								// The new count comes from the label text, so "12" becomes "13".
								textView.setText(Integer.valueOf(textView
										.getText().toString()) + 1 + "");
								// The click handler reads this same list, so the next tap on this
								// label sends a remove request.
								list.set(position, "1");
								bean.setIscollected(replaceAt(bean.getIscollected(), position, "1"));
								bean.setCollectnum(replaceAt(bean.getCollectnum(), position,
										textView.getText().toString()));
							}
							// Result "2" shows the server's message and "3" a generic server
							// error; any other result changes nothing.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showLongToast(context,
										UtilTools.getJSONString("message",
												jsonObject));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(context, "服务器错误");
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Mirror of AddCollectionService for removal: on result "1" the icon turns white, the label
	 * drops by one, and "0" is stored at position in the shared flag list and in the bean with the
	 * new count.
	 */
	private class RemoveCollectionService extends BaseRequestPost {
		public RemoveCollectionService(final Context context, final HArticleBean bean,
				final int position, final List<String> list, final TextView textView) {
			super(new HttpUtils(), new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(context, "网络错误");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(context, "取消收藏成功");

								Drawable drawable = context.getResources()
										.getDrawable(
												R.drawable.icon_pic_collect_white);
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth(),
										drawable.getMinimumHeight());

								textView.setCompoundDrawables(drawable, null,
										null, null);
								// The new count comes from the label text, so "13" becomes "12".
								textView.setText(Integer.valueOf(textView
										.getText().toString()) - 1 + "");
								// Resetting the shared flag makes the next tap on this label send
								// an add request with isdelete 0.
								list.set(position, "0");
								bean.setIscollected(replaceAt(bean.getIscollected(), position, "0"));
								bean.setCollectnum(replaceAt(bean.getCollectnum(), position,
										textView.getText().toString()));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showLongToast(context,
										UtilTools.getJSONString("message",
												jsonObject));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(context, "服务器错误");
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
		}
	}

	// 赞
	private class AddSurpportService extends BaseRequestPost {
		/**
		 * Toggles a like in either direction; the request's isdel decides which way the icon and
		 * count change.
		 */
		public AddSurpportService(final Context context, final HArticleBean bean, final int isdel,
				final int position, final List<String> list, final TextView textView) {
			super(new HttpUtils(), new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A failed request leaves the like state as it was, so a later tap retries the
					// same direction.
					ViewTools.showShortToast(context, "网络错误");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);

							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// The request's isdel decides the direction: 0 means the like was
								// added, 1 that it was removed; a second answer for a state the
								// flag list already shows changes nothing. The click handler reads
								// this same list, so flipping it makes the next click send the
								// opposite isdelete.
								if (isdel == 0 && list.get(position).equals("0")) {

									Drawable drawable = context.getResources()
											.getDrawable(
													R.drawable.icon_pic_zhan_red);
									drawable.setBounds(0, 0,
											drawable.getMinimumWidth(),
											drawable.getMinimumHeight());

									textView.setCompoundDrawables(drawable,
											null, null, null);
									textView.setText(Integer.valueOf(textView
											.getText().toString()) + 1 + "");
									list.set(position, "1");
								} else if (isdel == 1 && list.get(position).equals("1")) {
									Drawable drawable = context
											.getResources()
											.getDrawable(
													R.drawable.icon_pic_zhan_white);
									drawable.setBounds(
											0,
											0,
											drawable.getMinimumWidth(),
											drawable.getMinimumHeight());

									textView.setCompoundDrawables(drawable,
											null, null, null);
									textView.setText(Integer.valueOf(textView
											.getText().toString()) - 1 + "");
									list.set(position, "0");
								}
								// The bean is rewritten even when neither branch ran, storing the
								// current flag and label text so a later bind matches what is
								// shown.
								bean.setIssupport(replaceAt(bean.getIssupport(), position,
										list.get(position)));
								bean.setSupportnum(replaceAt(bean.getSupportnum(), position,
										textView.getText().toString()));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								// Unlike the collection services, the server's message shows in a
								// short toast.
								ViewTools.showShortToast(context, UtilTools
										.getJSONString("message", jsonObject));
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(context, "服务器错误");
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
		}
	}

}
