/*
 * Shows a paged list of articles for the news class named in the starting Intent, and uses that
 * class name as the screen title. onRefreshData and onLoadMore build the same JSON body
 * (pageindex, newsclassid, pagesize 8) and send it through GetNewsList. Its callback either
 * replaces newsList on a refresh or appends to it on a load-more, then moves the footer between
 * its loading, more and all-loaded states. pageIndex, newsList and the footer are shared by the
 * methods that start requests and the callbacks that finish them. Pull-to-refresh, the reload
 * panel and a RESULT_OK return restart from page 1, while a footer tap or reaching the last item
 * fetches the next page.
 */
package com.ixberix.solralin.htyx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.adapter.HArticleAdapter;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseBean;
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

public class ArticleListActivity extends BaseActivity {
	private HArticleAdapter newsAdapter;
	private PullToRefreshListView mPullRefreshListView;
	private List<BaseBean> newsList = new ArrayList<BaseBean>();
	/**
	 * Last requested page, counted from 1. Refresh sets it to 1, load-more raises it before
	 * sending, and the failure paths in GetNewsList lower it again.
	 */
	private int pageIndex = 1;
	private String newsclassid;
	/**
	 * Total reported by the server. It is stored only when a refresh clears the list; the footer
	 * check reads allcount from each response instead.
	 */
	private int allCount;
	private boolean isClear = false;  //标识是否清除当前的数据  true 清除  false 不清除
	/**
	 * Footer built in initView. Later calls pass this same view to ViewTools with FOOTER_LOADING,
	 * FOOTER_MORE or FOOTER_ALL_LOADED and ignore the return value.
	 */
	private RelativeLayout loadingFooter;
	private ListView newmainlist;
	@ViewInject(R.id.ivBack)
	private ImageView ivBack;
	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading;
	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload;
	
	private String newsclassname="";
	private RelativeLayout rootview;	
	@ViewInject(R.id.tvCenterHint)
	private TextView tvCenterHint;
	@OnClick({R.id.ivBack})
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
		// newsAdapter is still null here. The adapter is created and set on the first successful
		// response, once newsList has data.
		newmainlist.setAdapter(newsAdapter);
		onRefreshData();
		// Tapping the reload panel shows the loading panel again and retries from page 1.
		reLayoutReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onLoadMore();
			}
		});	
		mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Refreshes the label from the time saved after the last successful first-page
				// load, or shows the default text if none was saved. Returning false below lets
				// the touch reach the pull-to-refresh handling.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext,
						CommonData.SPREFRESHTIME + CommonData.SPARTICLELIST, CommonData.SPREFRESHTIME + CommonData.SPARTICLELIST,
						"从未刷新");
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				return false;
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
		// 设置滚动到底部的自动回掉监听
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
		newsclassid = getIntent().getStringExtra(CommonData.INTENT_NEWSCLASS_ID);
		newsclassname = getIntent().getStringExtra(CommonData.INTENT_NEWSCLASS_NAME);		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_articlelist);
		rootview = (RelativeLayout) findViewById(R.id.rootview);
		mPullRefreshListView 
				= (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		// loadingFooter is still null at this point, so the returned view is the one stored and
		// added as the list footer.
		loadingFooter = ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
		newmainlist.addFooterView(loadingFooter);
	}

	@Override
	protected void initViewVisible() {
		tvCenterHint.setText(newsclassname);
		
	}

	@Override
	protected void LoadData() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from any request code reloads the list from page 1.
		if (resultCode == RESULT_OK) {
			onRefreshData();
		}
	}

	/**
	 * Resets to page 1 and marks the request as clearing, so the callback replaces the list
	 * instead of appending. If building the body throws, the trace is printed and no request is
	 * sent.
	 */
	public void onRefreshData() {
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("pageindex", pageIndex);
			params.put("newsclassid", newsclassid);
			params.put("pagesize", 8);
			new GetNewsList(isClear).execute(CommonRequestUrl.GetActionlistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLoadMore() {
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// The page number is advanced before the request is sent, and every failure path steps
			// it back, so a retry asks for the same page again. For example, if page 3 fails,
			// pageIndex returns to 2 and the next load-more requests 3 again. An empty list (a
			// failed first refresh) holds no page yet, so it asks for page 1.
			pageIndex = newsList == null || newsList.size() == 0 ? 1 : pageIndex + 1;
			params.put("pageindex", pageIndex);
			params.put("newsclassid", newsclassid);
			params.put("pagesize", 8);
			new GetNewsList(isClear).execute(CommonRequestUrl.GetActionlistService,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each instance sends one POST. The callbacks read the isClear the request was started with,
	 * and pageIndex as the caller set it.
	 */
	private class GetNewsList extends BaseRequestPost {
		public GetNewsList(final boolean isClear) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					reLayoutReload.setVisibility(View.GONE);
					// The footer shows its loading state while the request runs.
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING, loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					mPullRefreshListView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					// The footer returns to the more state first; the branches below may change it
					// again.
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// On a refresh the list is emptied, which sends control into the
								// replace branch below.
								if(isClear&& newsList!=null){
									newsList.clear();
									allCount = jsonObject.getInt("allcount");
								}
								// An empty list means a refresh or the first page. A new list and
								// adapter replace the old ones, and the time read by the touch
								// listener is saved. Otherwise the page is appended to the
								// existing list.
								if (newsList == null || newsList.size() == 0) {			
									newsList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
											new HArticleBean(),HArticleBean.class);
									newsAdapter = new HArticleAdapter(aContext,
											mInflater, false, newsList);
									newmainlist.setAdapter(newsAdapter);
									UtilTools.setStringSharedPreferences(aContext, 
											CommonData.SPREFRESHTIME + CommonData.SPARTICLELIST,
											CommonData.SPREFRESHTIME + CommonData.SPARTICLELIST, 
											DateHelper.getNow());
								} else {									
									newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),
											new HArticleBean(),HArticleBean.class));
								}
								newsAdapter.notifyDataSetChanged();

								// Example: with allcount 20 and pages of 8, the list holds 8 and
								// then 16 items, both below 20, so the footer offers more. The
								// third page brings 20 items and the footer shows all loaded.
								if (jsonObject.getInt("allcount") > newsList.size()) {
									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE,loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED,loadingFooter);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, UtilTools
										.getJSONString("message", jsonObject));
								ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED,
										loadingFooter);
							}
						} else {
							// An empty body undoes the page advance, so the same page is requested
							// next time.
							if (pageIndex > 1)
								pageIndex--;
						}
					} catch (Exception e) {
						// Parse failures are handled like the network failures in onFailure.
						if (pageIndex > 1)
							pageIndex--;
						// The reload panel appears only when the list holds at most one item. With
						// two or more items, those items stay visible without it.
						if (newsList != null && newsList.size() > 1) {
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
					// Stops the pull-to-refresh spinner and steps the page back. It then shows or
					// hides the reload panel by the same one-item rule as the parse-failure path
					// and returns the footer to the more state.
					mPullRefreshListView.onRefreshComplete();
					if (pageIndex > 1)
						pageIndex--;
					if (newsList != null && newsList.size() > 1) {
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
