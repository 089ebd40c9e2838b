/*
 * Shows a pull-to-refresh list of action records fetched twenty at a time from a paged POST
 * service, with a footer for loading more and covers for first loading and reloading.
 * onActivityCreated wires the pull, scroll-to-end, footer and reload listeners and starts a first
 * refresh. onRefreshData asks for page 1 and onLoadMore for the next page, each through a
 * GetDGDynamicService whose callback replaces or appends rows. pageIndex, isLoading, allCount and
 * newsList are shared between the senders and that callback, which clears isLoading, sets allCount
 * and rolls pageIndex back when a later page fails. MessageAdapter draws ActionBean rows with a
 * tappable avatar and a colored action line.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;
import cn.zshu.android.common.view.CircleImageView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.adapter.HArticleAdapter;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.ActionBean;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentThirdNotifyItem extends BaseFragment {
	public static final String ARG_OBJECT = "object";

	/**
	 * Suffix of the shared-preferences name and key under which the last successful refresh time
	 * is stored and later read by the touch listener.
	 */
	private static final String MYMESSAGE = "MYMESSAGE";

	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private HArticleAdapter newsAdapter;

	private RelativeLayout reLayoutReload;
	private RelativeLayout reLayoutLoading;
	private RelativeLayout loadingFooter;

	/**
	 * Codes for setLoadViewState, choosing which of the reload and loading covers are visible.
	 */
	private static final int VIEW_STATE_NOMARL = 0;
	private static final int VIEW_STATE_RELOAD = 1;
	private static final int VIEW_STATE_LOADING_LAUNCH = 2;
	private static final int VIEW_STATE_LOADING_USUAL = 3;

	/**
	 * Rows currently shown; created in onActivityCreated and replaced by a freshly parsed list
	 * when a page arrives while it is empty.
	 */
	private List<BaseBean> newsList;

	/**
	 * Number of the last page whose rows are in newsList: 1 after a refresh, raised by onLoadMore
	 * before sending and lowered again if that page fails.
	 */
	private int pageIndex = 1;

	// 为 true 时，请求成功后先清空列表
	private boolean isClear = false;
	// True from sending a request until its answer; no next page is asked for meanwhile, nor once
	// the list holds allCount, the server's total from the last answer.
	private boolean isLoading = false;
	/**
	 * Starts at 0, so onLoadMore returns at once until a first answer carrying allcount has
	 * arrived.
	 */
	private int allCount;

	DisplayImageOptions imageOptions;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Text of the action line being drawn by MessageAdapter; it lives on the fragment, so a row
	 * whose action matches none of the five handled reuses whatever text it last held.
	 */
	private String objectshort;

	public static FragmentThirdNotifyItem newInstance() {
		return new FragmentThirdNotifyItem();
	}

	/**
	 * Only finds the views and attaches the footer; listeners and the first request wait for
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_news,
				container, false);

		reLayoutReload = (RelativeLayout) rootView
				.findViewById(R.id.reLayoutReload);
		reLayoutLoading = (RelativeLayout) rootView
				.findViewById(R.id.reLayoutLoading);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);

		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		// loadingFooter is still null here, so the view this call returns is the one added to the
		// list; later calls pass it back to switch its mode and ignore the result.
		loadingFooter = ViewTools.getMoreFooterView(aContext,
				ViewTools.FOOTER_MORE, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newsList = new ArrayList<BaseBean>();

		// Avatar options for MessageAdapter: one placeholder while loading, for an empty URI and
		// on failure, cached in memory and on disc, RGB_565 to halve bitmap memory.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		reLayoutReload.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading cover is shown before retrying; onStart leaves it as it is, and
				// onSuccess or onFailure hides it.
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});

		mPullRefreshListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(android.widget.AdapterView<?> parent,
											View view, int position, long id) {
					}
				});

		mPullRefreshListView
				.setOnTouchListener(new android.view.View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Refreshes the header's last-updated label from the stored refresh time
						// on every touch, using the default when none was saved; returning false
						// lets the list still handle the pull.
						String oldRefreshTime = UtilTools.getStringSharedPreferences(
								aContext, CommonData.SPREFRESHTIME + MYMESSAGE,
								CommonData.SPREFRESHTIME + MYMESSAGE, "从未刷新");
						mPullRefreshListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										DateHelper.cntTimeDifference(oldRefreshTime,
												"前"));
						return false;
					}
				});

		// 下拉刷新监听
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});

		// 滑动至底部监听
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						onLoadMore();
					}
				});
		// Shows the loading cover over the empty list for the first request.
		setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
		onRefreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {

	}

	/**
	 * 下拉刷新
	 */
	public void onRefreshData() {
		// Each request keeps the isClear it was sent with, and onSuccess reads that one.
		isClear = true;
		// Unlike onLoadMore there is no isLoading check, so a refresh is sent even while a
		// load-more is pending.
		JSONObject jsonObject = new JSONObject();
		// A refresh always asks for page 1; pageIndex goes back to 1 when its answer replaces
		// the rows, so a failed refresh leaves it matching the rows still shown.
		try {

			jsonObject.put("pageindex", 1);
			jsonObject.put("pagesize", 20);
			jsonObject.put("type", 4);
			jsonObject.put("userid", BaseApplication.getLoginUserBean().getUserid());
			isLoading = true;
			new GetDGDynamicService(isClear).execute(
					CommonRequestUrl.GetActionlistService, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上拉加载
	 */
	public void onLoadMore() {
		// Example: allcount 45, pages 1, 2 and 3 bring the list to 20, 40 and 45 rows; at 45 this
		// returns, as it does before the first answer while both are 0.
		if (isLoading || newsList.size() >= allCount) {
			return;
		}
		isClear = false;
		JSONObject jsonObject = new JSONObject();
		try {
			// Raised before sending; each failure path of the callback lowers it again unless it
			// is 1.
			pageIndex += 1;
			jsonObject.put("pageindex", pageIndex);
			jsonObject.put("pagesize", 20);
			jsonObject.put("type", 4);
			jsonObject.put("userid", BaseApplication.getLoginUserBean().getUserid());
			isLoading = true;
			new GetDGDynamicService(isClear).execute(
					CommonRequestUrl.GetActionlistService, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用于控制其他按钮的状态
	 */
	private void setLoadViewState(int viewState) {
		// LOADING_USUAL only hides the reload cover and leaves the loading cover as it was, so a
		// launch or reload cover stays up until the answer; unknown codes do nothing.
		switch (viewState) {
			case VIEW_STATE_NOMARL:
				reLayoutReload.setVisibility(View.GONE);
				reLayoutLoading.setVisibility(View.GONE);
				break;
			case VIEW_STATE_RELOAD:
				reLayoutReload.setVisibility(View.VISIBLE);
				reLayoutLoading.setVisibility(View.GONE);
				break;
			case VIEW_STATE_LOADING_LAUNCH:
				reLayoutReload.setVisibility(View.GONE);
				reLayoutLoading.setVisibility(View.VISIBLE);
				break;
			case VIEW_STATE_LOADING_USUAL:
				reLayoutReload.setVisibility(View.GONE);
				break;
			default:
				break;
		}

	}

	/**
	 * 请求动态列表并处理返回数据
	 *
	 */
	private class GetDGDynamicService extends BaseRequestPost {

		/**
		 * The callback reads the constructor's isClear, which shadows the fragment field, so later
		 * calls to onRefreshData or onLoadMore cannot change how this answer is applied.
		 */
		public GetDGDynamicService(final boolean isClear) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// Switches the footer to its loading mode while the request runs.
					setLoadViewState(VIEW_STATE_LOADING_USUAL);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING,
							loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared before parsing so that a malformed answer, caught below, still lets
					// the next load-more go out.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();

					// Covers are hidden and the footer reset to more before the result code is
					// read; the branches below only change them further.
					setLoadViewState(VIEW_STATE_NOMARL);
					ViewTools.getMoreFooterView(aContext,
							ViewTools.FOOTER_MORE, loadingFooter);

					try {
						if (responseInfo.result != null) {
							JSONObject object = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", object)
									.equals("1")) {
								if (isClear) {
									newsList.clear();
									pageIndex = 1;
								}
								// After a refresh cleared the rows this branch always runs, so a
								// refresh builds a new adapter over the parsed list; a later page
								// appends, in the else branch, to the list the adapter was built
								// with.
								if (newsList == null || newsList.size() == 0) {
									// With no "list" key the method returns early, leaving the
									// footer in the state set above; the adapter is told, since a
									// refresh may have emptied its list.
									if (!object.has("list")) {
										if (newsAdapter != null) {
											newsAdapter.notifyDataSetChanged();
										}
										return;

									}

									newsList = UtilTools
											.getListFromJSONArray(
													object.getJSONArray("list"),
													new HArticleBean(),
													HArticleBean.class);
									newsAdapter = new HArticleAdapter(aContext,
											mInflater, 4, newsList);
									newmainlist.setAdapter(newsAdapter);
									// The time shown by the touch listener is saved only here,
									// when parsed rows fill an empty list.
									UtilTools.setStringSharedPreferences(
											aContext,
											CommonData.SPREFRESHTIME
													+ MYMESSAGE,
											CommonData.SPREFRESHTIME
													+ MYMESSAGE,
											DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													object.getJSONArray("list"),
													new HArticleBean(),
													HArticleBean.class));

								}
								newsAdapter.notifyDataSetChanged();
								// Example: allcount 45 with 40 rows shown keeps the more footer;
								// 45 with 45 rows shows all loaded.
								allCount = object.getInt("allcount");
								if (allCount > newsList.size()) {
									ViewTools.getMoreFooterView(aContext,
											ViewTools.FOOTER_MORE,
											loadingFooter);
								} else {
									ViewTools
											.getMoreFooterView(
													aContext,
													ViewTools.FOOTER_ALL_LOADED,
													loadingFooter);
								}

							} else if (UtilTools.getJSONString("result", object)
									.equals("2")) {
								// Result 2 shows the server's message, marks the footer all loaded
								// and rolls a later page back.
								ViewTools.showShortToast(aContext,
										object.getString("message"));
								ViewTools
										.getMoreFooterView(aContext,
												ViewTools.FOOTER_ALL_LOADED,
												loadingFooter);
								if (!isClear && pageIndex > 1) {
									pageIndex--;
								}

							} else if (UtilTools.getJSONString("result", object)
									.equals("3")) {
								// Result 3 shows the reload cover only when no rows are on screen,
								// so existing rows stay visible.
								if (newsList.size() == 0) {
									setLoadViewState(VIEW_STATE_RELOAD);
								}
								ViewTools.showShortToast(aContext, "服务器错误");
								if (!isClear && pageIndex > 1) {
									pageIndex--;
								}

							}
						} else {
							// onLoadMore advanced pageIndex before sending, so a page with no body
							// is rolled back; the next load-more asks for that page again. Page 1
							// is never decremented, and a refresh never changed it.
							if (!isClear && pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						// A parse failure on a later page keeps the shown rows and rolls the page
						// back; on a refresh the reload cover is shown instead.
						if (!isClear && pageIndex > 1) {
							reLayoutReload.setVisibility(View.GONE);
							pageIndex--;
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Cleared first so a network failure does not block paging; a later page is
					// rolled back so the next load-more asks for it again.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					if (!isClear && pageIndex > 1) {
						pageIndex--;
					}
					// With rows on screen the list stays visible; otherwise the reload cover
					// replaces it.
					if (newsList.size() > 0) {
						reLayoutReload.setVisibility(View.GONE);
						setLoadViewState(VIEW_STATE_NOMARL);
					} else {

						reLayoutReload.setVisibility(View.VISIBLE);
						setLoadViewState(VIEW_STATE_RELOAD);
					}
					// The loading cover is hidden in every case, including after a launch or
					// reload request.
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext,
							ViewTools.FOOTER_MORE, loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}

			});
		}

	}

	/**
	 * Adapter over ActionBean rows in the item_somewithme_list layout; every element of list must
	 * be an ActionBean, since getView casts it.
	 */
	public class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<BaseBean> list;

		public MessageAdapter(Context context,
							  List<BaseBean> list) {
			this.context = context;
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final int currentPosition = position;
			// Inflated rows keep their ViewHolder as tag, so recycled rows skip the findViewById
			// calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_somewithme_list, null);
				holder.userFacePic = (CircleImageView) convertView
						.findViewById(R.id.userFacePic);
				holder.tvNickName = (TextView) convertView
						.findViewById(R.id.nickName);
				holder.tvObjectshort = (TextView) convertView
						.findViewById(R.id.objectshort);
				holder.tvCreatetime = (TextView) convertView
						.findViewById(R.id.tvCreatetime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ActionBean bean = (ActionBean) list.get(position);
			imageLoader.displayImage(bean.getFacepicurl(),
					holder.userFacePic, imageOptions);
			holder.tvNickName.setText(bean.getNickname());
			String createTime = bean.getCreatetime();
			// createtime must hold at least 16 characters; for a value shaped yyyy-MM-dd HH:mm:ss
			// the cut keeps MM-dd HH:mm.
			createTime = createTime.substring(5,16);
			holder.tvCreatetime.setText(createTime);
			// Each known action puts a three-character verb and a space before the news title, or
			// before the target's name for attention.
			if (bean.getAction().equals("support")){
				objectshort = "称赞了 " + bean.getNewstitle();
			}else if (bean.getAction().equals("share")){
				objectshort = "分享了 " + bean.getNewstitle();
			}else if (bean.getAction().equals("comment")){
				objectshort = "评论了 " + bean.getNewstitle();
			}else if (bean.getAction().equals("attention")){
				objectshort = "关注了 " + bean.getToname();
			}else if (bean.getAction().equals("add")){
				objectshort = "发布了 " + bean.getNewstitle();
			}
			SpannableStringBuilder ssb = new SpannableStringBuilder(objectshort);
			ForegroundColorSpan highlightColor = new ForegroundColorSpan(Color.BLACK);
			// Colors characters 0 to 3, the verb, black.
			ssb.setSpan(highlightColor, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tvObjectshort.setText(ssb);

			// currentPosition is final so the listener reads the row that list holds at that
			// position when tapped.
			holder.userFacePic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((ActionBean) list.get(currentPosition)).getUserid()!=null){
						JumpTools.JumpToShowUserInfo(aContext,((ActionBean) list.get(currentPosition)).getUserid());
					}
				}
			});
			holder.tvObjectshort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Without a news id the tap opens the target's profile with toid and the null
					// newsid; otherwise it opens the article list for toid and newsid.
					if (((ActionBean) list.get(currentPosition)).getNewsid() == null){
						JumpTools
								.JumpToShowUserInfo(aContext, ((ActionBean) list.get(currentPosition)).getToid(),((ActionBean) list.get(currentPosition)).getNewsid());
					}else {
						JumpTools.JumpToShowArticleList(aContext, ((ActionBean) list.get(currentPosition)).getToid(),((ActionBean) list.get(currentPosition)).getNewsid());
					}
				}
			});

			return convertView;
		}

		/**
		 * Row views found once per inflated row and reused through the tag.
		 */
		private class ViewHolder {
			public CircleImageView userFacePic;
			public TextView tvNickName;
			public TextView tvObjectshort;
			public TextView tvCreatetime;
		}

	}


}
