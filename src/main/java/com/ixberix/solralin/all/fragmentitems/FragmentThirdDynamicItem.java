/*
 * Shows a paged list of articles fetched by POST from the action-list service, with
 * pull-to-refresh and load-more. onActivityCreated wires the listeners, shows the loading panel
 * and calls onRefreshData. onRefreshData asks for page 1 and onLoadMore for the next page; each
 * sends a GetDGDynamicService whose callback updates the state they share: newsList, newsAdapter,
 * pageIndex, allCount and isLoading. A refresh answer replaces the list and resets pageIndex, a
 * later page is appended, and a failed later page rolls pageIndex back. The footer and the reload
 * and loading panels are switched to match each outcome.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.adapter.HArticleAdapter;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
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

/**
 * 第三个标签:动态，对应的内容碎片
 * 
 */
@SuppressLint("ValidFragment")
public class FragmentThirdDynamicItem extends BaseFragment {

	public static final String ARG_OBJECT = "object";
	private String objectshort;
	/**
	 * Appended to CommonData.SPREFRESHTIME to form both string arguments of the preference read
	 * and write that hold this list's last refresh time.
	 */
	private static final String MYMESSAGE = "MYMESSAGE";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;
	private RelativeLayout reLayoutReload;
	private RelativeLayout reLayoutLoading;
	/**
	 * Last page asked for; raised before a load-more request is sent and lowered again when that
	 * request fails, never below 1.
	 */
	private int pageIndex = 1;
	/**
	 * Kind of the last request sent: true for a refresh, false for load-more; each callback reads
	 * the copy passed to its own constructor instead.
	 */
	private boolean isClear = false;
	// True from sending a request until its answer; no next page is asked for meanwhile, nor once
	// the list holds allCount, the server's total from the last answer.
	private boolean isLoading = false;
	/**
	 * Starts at 0, so onLoadMore does nothing until a first answer gives a total; e.g. with
	 * allcount 45 and 20 rows per page, pages 1 to 3 bring the list to 45 and a fourth is never
	 * asked for.
	 */
	private int allCount;
	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	private List<BaseBean> newsList;
	private HArticleAdapter newsAdapter;
	/**
	 * Values for setLoadViewState; each one sets which of the reload and loading panels is
	 * visible.
	 */
	private static final int VIEW_STATE_NOMARL = 0;
	private static final int VIEW_STATE_RELOAD = 1;
	private static final int VIEW_STATE_LOADING_LAUNCH = 2;
	private static final int VIEW_STATE_LOADING_USUAL = 3;
	private RelativeLayout loadingFooter;

	public static FragmentThirdDynamicItem newInstance() {

		return new FragmentThirdDynamicItem();
	}

	/**
	 * Returns no view; the layout is inflated in onCreateView instead.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_list_news, container, false);

		reLayoutReload = (RelativeLayout) rootView.findViewById(R.id.reLayoutReload);
		reLayoutLoading = (RelativeLayout) rootView.findViewById(R.id.reLayoutLoading);
		mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		// The inner ListView is where the footer and the adapter are attached; the pull wrapper
		// adds the refresh gesture around it.
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);

		// The returned view is kept; later calls pass it back in to switch it between the more,
		// loading and all-loaded states.
		loadingFooter = ViewTools.getMoreFooterView(aContext,
				ViewTools.FOOTER_MORE, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		newsList = new ArrayList<BaseBean>();

		// Loading, empty-address and failed images all use the same placeholder; images are cached
		// in memory and on disk, and RGB_565 stores each pixel in two bytes.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		reLayoutReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown here because the request's onStart state hides only the reload panel and
				// leaves the loading panel as it is, so it stays up until the answer arrives.
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		loadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});
		// Each touch refreshes the pull label from the saved refresh time, so it reflects the last
		// time the list was filled; returning false lets the list still handle the touch.
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The last argument is the text returned when no refresh time has been saved yet.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + MYMESSAGE,
						CommonData.SPREFRESHTIME + MYMESSAGE, "从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新
						onRefreshData();
					}
				});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// 上拉加载更多
						onLoadMore();
					}
				});
		// The first load shows the full loading panel; pull refreshes and load-more only switch
		// the footer.
		setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
		onRefreshData();
	}

	/**
	 * 下拉刷新
	 */
	public void onRefreshData() {
		// Each request keeps the value it was sent with, and onSuccess reads that one. A refresh
		// asks for page 1; pageIndex goes back to 1 when its answer replaces the list.
		isClear = true;
		// Page 1 with 20 rows of type 5 for the logged-in user; onLoadMore sends the same fields
		// with its own page number.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pageindex", 1);
			jsonObject.put("pagesize", 20);
			jsonObject.put("type", 5);
			jsonObject.put("userid", BaseApplication.getLoginUserBean().getUserid());
			// Set only once every field is put, so an exception while building the body leaves the
			// flag unchanged and sends no request.
			isLoading = true;
			new GetDGDynamicService(isClear).execute(CommonRequestUrl.GetActionlistService,
					jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 上拉加载更多
	 */
	public void onLoadMore() {
		// Skips while a request is in flight or once the list has reached the server's total.
		if (isLoading || newsList.size() >= allCount) {
			return;
		}
		isClear = false;

		JSONObject jsonObject = new JSONObject();
		try {
			// Advanced before sending; the callbacks lower it again when this page fails or
			// returns an error result.
			pageIndex++;
			jsonObject.put("pageindex", pageIndex);
			jsonObject.put("pagesize", 20);
			jsonObject.put("type", 5);
			jsonObject.put("userid", BaseApplication.getLoginUserBean().getUserid());
			isLoading = true;
			new GetDGDynamicService(isClear).execute(CommonRequestUrl.GetActionlistService,
					jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置加载状态
	 * 
	 * @param viewState
	 */
	private void setLoadViewState(int viewState) {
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
		// Only hides the reload panel; the loading panel keeps whatever visibility it had.
		case VIEW_STATE_LOADING_USUAL:
			reLayoutReload.setVisibility(View.GONE);

			break;
		default:
			break;
		}

	}

	private class GetDGDynamicService extends BaseRequestPost {
		/**
		 * Passes the fragment's mHttpUtils and a callback to BaseRequestPost; the callback applies
		 * each answer to the list, pageIndex, allCount and the panels.
		 */
		public GetDGDynamicService(final boolean isClear) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();

					// Switches the footer to its loading state while the request runs.
					setLoadViewState(VIEW_STATE_LOADING_USUAL);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING,
							loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared first so a new load-more may start even if parsing below fails.
					isLoading = false;
					// Ends the pull indicator whether or not the request came from a pull.
					mPullRefreshListView.onRefreshComplete();
					setLoadViewState(VIEW_STATE_NOMARL);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE,
							loadingFooter);
					try {
						if (null != responseInfo.result) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// 获取结果成功
							if (UtilTools.getJSONString("result", jsonObject).equals(
									"1")) {
								// 清除列表

								if (isClear) {
									newsList.clear();
									pageIndex = 1;
								}
								// After a refresh clears the list, this branch runs: it replaces
								// newsList and binds a new adapter to it. A response without
								// "list" returns here, skipping the footer update below; the
								// adapter is told first, since a refresh may have emptied its list.
								if (newsList == null || newsList.size() == 0) {
									// 没有列表数据则不处理
									if (!jsonObject.has("list")) {
										if (newsAdapter != null)
											newsAdapter.notifyDataSetChanged();
										return;
									}
									newsList = UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											new HArticleBean(), HArticleBean.class);
									newsAdapter = new HArticleAdapter(aContext,
											mInflater, 5, newsList);
									newmainlist.setAdapter(newsAdapter);
									// Saved as the last refresh time whenever the list is rebuilt,
									// and read back by the touch listener for the pull label.
									UtilTools.setStringSharedPreferences(aContext,
											CommonData.SPREFRESHTIME + MYMESSAGE,
											CommonData.SPREFRESHTIME + MYMESSAGE,
											DateHelper.getNow());
								} else {
									// A later page is appended to the existing list, which the
									// existing adapter already holds.
									newsList.addAll(UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											new HArticleBean(), HArticleBean.class));
								}
								newsAdapter.notifyDataSetChanged();

								// Compared with the new list size, e.g. 20 of 45 keeps the more
								// footer and 45 of 45 shows all loaded.
								allCount = jsonObject.getInt("allcount");
								if (allCount > newsList.size()) {
									// 显示更多，点击可以加载更多
									ViewTools.getMoreFooterView(aContext,
											ViewTools.FOOTER_MORE, loadingFooter);
								} else {
									// 加载完毕
									ViewTools.getMoreFooterView(aContext,
											ViewTools.FOOTER_ALL_LOADED, loadingFooter);
								}
							} else if (UtilTools
									.getJSONString("result", jsonObject).equals("2")) {
								// Result "2" shows the server's message and sets the footer to all
								// loaded.
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
								ViewTools.getMoreFooterView(aContext,
										ViewTools.FOOTER_ALL_LOADED, loadingFooter);
								if (!isClear && pageIndex > 1)
									pageIndex--;

							} else if (UtilTools
									.getJSONString("result", jsonObject).equals("3")) {
								// Result "3" leaves the list as is and offers the reload panel when
								// no row is shown.
								if (newsList.size() == 0) {
									setLoadViewState(VIEW_STATE_RELOAD);
								}
								ViewTools.showShortToast(aContext, "服务器错误");
								if (!isClear && pageIndex > 1)
									pageIndex--;
							}
						} else {
							// A null body changes no list; only a load-more's page advance is
							// undone, never below 1.
							if (!isClear && pageIndex > 1)
								pageIndex--;
						}
					} catch (Exception e) {
						// A parse error on a later page keeps the current list and rolls the page
						// back; on a refresh the reload panel is shown.
						if (!isClear && pageIndex > 1) {
							reLayoutReload.setVisibility(View.GONE);
							pageIndex--;
						} else
							reLayoutReload.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Same first steps as onSuccess: clear the flag, end the pull indicator, then
					// undo a load-more's page advance.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					if (!isClear && pageIndex > 1)
						pageIndex--;

					// Reload panel rule: with items already shown, the list stays visible; with
					// none, the reload panel replaces it.
					if (newsList.size() > 0) {
						reLayoutReload.setVisibility(View.GONE);
						setLoadViewState(VIEW_STATE_NOMARL);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
						setLoadViewState(VIEW_STATE_RELOAD);
					}
					reLayoutLoading.setVisibility(View.GONE);
					// The footer goes back to more so a tap can retry the failed page.
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE,
							loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Left empty; loading starts from onActivityCreated instead.
	 */
	@Override
	protected void LoadData() {

	}

	@Override
	public void initData() {

	}
}
