/*
 * Shows a paged news list in a pull-to-refresh list, fetching pages of 8 items of type
 * requestTypeid from one POST service. Pulling down, tapping the reload layout and an OK activity
 * result all call onRefreshData, which asks for page 1 and replaces the list. Reaching the last
 * item or tapping the footer calls onLoadMore, which asks for the next page and appends it. Both
 * send a GetNewsList request whose callback updates the list, the adapter, pageIndex, allCount and
 * the footer state. The request methods and the callback share isLoading, pageIndex and allCount,
 * which keep load-more from overlapping another request or running past the total.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.adapter.HArticleAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 主新闻列表Fragment
 * 
 */
public class FragmentFirstRecommend extends BaseFragment {

	public View rootView;

	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading; // 加载布局

	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload; // 重新加载布局

	private PullToRefreshListView mPullRefreshListView;
	private ListView newmainlist;
	/**
	 * When a success response arrives while this list is empty, it is replaced rather than filled,
	 * and a new adapter is built around the new list.
	 */
	private List<BaseBean> newsList = new ArrayList<BaseBean>();
	private RelativeLayout loadingFooter; // 加载布局

	/**
	 * Null until the first successful response creates it, so onActivityCreated sets a null
	 * adapter at first.
	 */
	private HArticleAdapter newsAdapter;
	/**
	 * Last page requested. onLoadMore raises it before sending, and a failed load-more lowers it
	 * again, so a retry asks for the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Each request carries its own copy of this value through the GetNewsList constructor, and the
	 * callback reads that copy.
	 */
	private boolean isClear = false;
	// True from sending a request until its response or failure arrives.
	private boolean isLoading = false;
	/**
	 * Sent as the request type and appended to the preference key that stores this list's last
	 * refresh time.
	 */
	private int requestTypeid = 1;
	/**
	 * Total item count reported by the server, set only by a refresh response. While it is 0,
	 * onLoadMore returns at once, so load-more stays off until the first refresh succeeds.
	 */
	private int allCount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadData();
		// 设置adapter
		newmainlist.setAdapter(newsAdapter);
		// Requests the first page as soon as the views exist.
		onRefreshData();
		// 重新加载数据
		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		// 加载更多
		loadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});
		// 设置上次刷新时间
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取刷新时间
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + requestTypeid,
						CommonData.SPREFRESHTIME + requestTypeid, "从未刷新");
				// Labels the header with the time since the stored refresh time, or with the
				// default text if none was stored. Returning false leaves the touch unconsumed, so
				// the pull gesture still works.
				mPullRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		// 下拉加载
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
		// 上划加载更多
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						onLoadMore();
					}
				});
	
	}

	@Override
	protected void initData() {
		
	}

	/**
	 * 初始化视图 要求，子类必须在这里将rootView初始化
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_first_all_recommend,
				container, false);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();

		newmainlist.setFadingEdgeLength(0);
		// loadingFooter is still null here. The returned view becomes the footer, and later calls
		// pass it back to switch its state.
		loadingFooter = ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
		return rootView;
	}

	/**
	 * 初始化视图显示 设置默认为 可用状态
	 */
	@Override
	protected void initViewVisible() {

	}

	// 重新加载Fragment初始化的数据重新加载
	public static void reLoadViewData() {

	}

	/**
	 * 加载视图的网络请求
	 */
	@Override
	protected void LoadData() {
	

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result triggers a refresh.
		if (resultCode == Activity.RESULT_OK) {
			onRefreshData();
		}
	}

	/**
	 * 刷新数据
	 */
	public void onRefreshData() {
		// Unlike onLoadMore, a refresh does not check isLoading, so it can start while another
		// request is running.
		isClear = true;
		isLoading = true;
		JSONObject params = new JSONObject();
		try {
			params.put("type", requestTypeid);
			// A refresh always asks for page 1 with 8 items.
			params.put("pageindex", 1);
			params.put("pagesize", 8);

			new GetNewsList(isClear).execute(CommonRequestUrl.GetActionlistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		// Nothing is requested while a request runs or once all items are loaded.
		if (isLoading || newsList.size() >= allCount) {
			return;
		}
		// Example: with allCount 20 and 16 items loaded, the check passes, pageIndex goes from 2
		// to 3, and page 3 brings the last 4 items.
		isClear = false;
		isLoading = true;
		JSONObject params = new JSONObject();
		try {
			pageIndex = pageIndex + 1;
			params.put("type", requestTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
			new GetNewsList(isClear).execute(CommonRequestUrl.GetActionlistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取新闻列表的异步请求
	private class GetNewsList extends BaseRequestPost {

		public GetNewsList(final boolean isClear) {
			// These callbacks run once for each request. isClear inside them is the constructor
			// argument, not the field.
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// 隐藏重新加载布局
					reLayoutReload.setVisibility(View.GONE);
					// 底部显示加载圈圈
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING, loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					isLoading = false;
					// Ends the pull-down animation, whichever way the request was started.
					mPullRefreshListView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {

								// isClear is the value this request was sent with.
								if (isClear && newsList != null) {
									// 清除原有数据
									newsList.clear();
									// Resetting to 1 makes the next load-more ask for page 2.
									pageIndex = 1;
									allCount = jsonObject.getInt("allcount");
								}
								// A refresh has just cleared the list, so it always takes the else
								// branch: a new list, a new adapter and a new stored refresh time.
								// A load-more onto a non-empty list only appends.
								if (newsList != null && newsList.size() != 0) {
									newsList.addAll(UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"),
											new HArticleBean(),
											HArticleBean.class));
								} else {
									newsList = UtilTools.getListFromJSONArray(
											jsonObject.getJSONArray("list"), new HArticleBean(),
											HArticleBean.class);
									newsAdapter = new HArticleAdapter(aContext,
												mInflater, newsList);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + requestTypeid , CommonData.SPREFRESHTIME + requestTypeid, DateHelper.getNow());
								}
								newsAdapter.notifyDataSetChanged();
								// Compares this response's allcount with the items now held.
								// Example: allcount 20 with 20 items shows the all-loaded footer,
								// while 16 items shows the more footer.
								if (jsonObject.getInt("allcount") > newsList.size()) {
									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
								}
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message", jsonObject));
								ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED,	loadingFooter);
								// A "2" result on a load-more undoes the page increment that
								// onLoadMore made before sending.
								if (!isClear && pageIndex > 1) {
									pageIndex = pageIndex - 1;
								}
							}
						} else {
							// A null body counts as a failed page, so the increment is undone the
							// same way.
							if (!isClear && pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
						}
					} catch (Exception e) {
						// Malformed JSON and missing fields such as allcount or list end up here,
						// undoing the page increment as well.
						if (!isClear && pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}
						
							// The reload layout is shown only when the list holds no items.
							// Otherwise the existing items stay visible.
							if (newsList != null && newsList.size() > 0) {
								reLayoutReload.setVisibility(View.GONE);
							} else {
								reLayoutReload.setVisibility(View.VISIBLE);
							}
						
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					// The same rollback applies to a network failure, so tapping the footer
					// retries the page that failed.
					if (!isClear && pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}
					
					if (newsList != null && newsList.size() > 0) {
						reLayoutReload.setVisibility(View.GONE);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
					}
					
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
	}

}
