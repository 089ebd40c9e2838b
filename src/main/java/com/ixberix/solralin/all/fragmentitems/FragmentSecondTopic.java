/*
 * Shows a paged list of topic items inside a pull-to-refresh scroll view, under a swipeable
 * picture header with dot indicators. onActivityCreated wires the adapter and listeners and starts
 * two independent POST requests: one for the header pictures and one for page 1 of the list.
 * Pull-to-refresh and the reload panel repeat both requests, while a footer click or a finger lift
 * at the bottom asks for the next page. The list callback shares newsList, pageIndex, allCount and
 * isLoading with the request methods. Each answer either replaces the list or is appended to it,
 * depending on the mode captured when its request was made.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.adapter.HClassBigAdapter;
import com.ixberix.solralin.adapter.HToppicViewPagerAdapter;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.ListViewInScroll;
import com.ixberix.solralin.view.TopPicViewPager;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentSecondTopic extends BaseFragment {

	/**
	 * rlreload is a retry panel shown only when a list request fails with nothing on screen.
	 * rlloading is hidden once any list answer arrives. reLayoutOverBigpic holds the picture
	 * header and is hidden when no header data can be shown.
	 */
	private RelativeLayout rlreload, loadingFooter, reLayoutOverBigpic,
			rlloading;
	/**
	 * Suffix of the preference key under which the list's last refresh time is stored and read
	 * back for the pull label.
	 */
	private final String allpaper = "zhuanti";

	private PullToRefreshScrollView pullRefreshScrollview;
	private ListViewInScroll mListView;
	private HClassBigAdapter allPaperAdapter;
	private TopPicViewPager vpToppic;
	private HToppicViewPagerAdapter toppicViewPagerAdapter;
	private LinearLayout llIndicator;

	/**
	 * The adapter keeps the same newsList reference, because the list is cleared and refilled in
	 * place. topNewsList is replaced by each successful header response and stays null until the
	 * first one.
	 */
	private List<BaseBean> newsList, topNewsList;

	/**
	 * Sent as typeid with every list request; requestTopTypeid is sent as type with the header
	 * request.
	 */
	private int requestTypeid = 2;
	private int requestTopTypeid = -2;
	/**
	 * The last page asked for. It is raised before a next-page request, lowered again when that
	 * request yields nothing, and reset to 1 by a refresh answer.
	 */
	private int pageIndex = 1;
	private int pageSize = 18;
	/**
	 * Server total from the last refresh answer, 0 until then, so onLoadMoreData does nothing
	 * before the first list answer (0 >= 0).
	 */
	private int allCount;
	/**
	 * Only read when building a request. Each GetNewClassList keeps its own copy of the flag, so a
	 * late answer is still handled in the mode it was sent in.
	 */
	private boolean isClear = false;
	// True from sending a list request until its answer, while no next page is asked for.
	private boolean isLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Because the adapter holds this same list object, later clear/addAll calls plus
		// notifyDataSetChanged update the rows without a new adapter.
		newsList = new ArrayList<BaseBean>();
		allPaperAdapter = new HClassBigAdapter(aContext, mInflater, newsList);
		mListView.setAdapter(allPaperAdapter);
		mListView.setFocusable(false);

		pullRefreshScrollview.scrollTo(0, 0);

		// Header and list are fetched in parallel. Their answers may arrive in either order and
		// touch separate views.
		onRefreshTopData();
		onRefreshData();

		loadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMoreData();
			}
		});

		rlreload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlloading.setVisibility(View.VISIBLE);
				onRefreshTopData();
				onRefreshData();
			}
		});

		vpToppic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// All dots are reset, then the one for position modulo the header count is marked;
				// e.g. with 3 header items, page 7 lights dot 1. The size check avoids a division
				// by zero before header data exists.
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				if (topNewsList != null && topNewsList.size() > 0) {
					llIndicator.getChildAt(position % topNewsList.size())
							.setBackgroundResource(R.drawable.dot_focused);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		pullRefreshScrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs on every touch before the pull gesture is handled, so the label shows the
				// time since the stored last list refresh, or the default text when nothing is
				// stored. Returning false lets the scroll view still handle the event.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + allpaper,
						CommonData.SPREFRESHTIME + allpaper, "从未刷新");

				pullRefreshScrollview.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}
		});
		pullRefreshScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						onRefreshTopData();
						onRefreshData();
					}
				});

		// Load the next page when the finger is lifted at the bottom of the scroll view
		pullRefreshScrollview.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						default:
							// Only a finger lift counts; pageIndex starts at 1, so the > 0 check
							// holds. The content is at the bottom when its height fits within
							// scrollY plus the viewport height, e.g. 2000 <= 1200 + 800.
							if (event.getAction() == MotionEvent.ACTION_UP
									&& pageIndex > 0) {
								View view = ((ScrollView) v).getChildAt(0);
								if (view.getMeasuredHeight() <= v.getScrollY()
										+ v.getHeight()) {
									onLoadMoreData();
								}
							}
							return false;
						}
					}
				});

	}

	@Override
	protected void initData() {

	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_second_all_topic,
				container, false);

		rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
		reLayoutOverBigpic = (RelativeLayout) rootView
				.findViewById(R.id.reLayoutOverBigpic);
		rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
		mListView = (ListViewInScroll) rootView.findViewById(R.id.mListView);
		pullRefreshScrollview = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pullRefreshScrollview);

		vpToppic = (TopPicViewPager) rootView.findViewById(R.id.vpToppic);
		llIndicator = (LinearLayout) rootView.findViewById(R.id.llIndicator);
		// The first call gets a null footer and returns the footer view in the more state. The
		// list callback later passes this same view back to switch it between all loaded and more.
		loadingFooter = ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE,
				loadingFooter);
		mListView.addFooterView(loadingFooter);
		return rootView;
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void LoadData() {

	}

	public static void reLoadViewData() {

	}

	public void onRefreshData() {
		// Tells the list callback to clear the old items, take the new total from this response
		// and set pageIndex back to 1. A refresh always asks for page 1.
		isClear = true;
		JSONObject params = new JSONObject();
		try {
			params.put("typeid", requestTypeid);
			params.put("pageindex", 1);
			params.put("pagesize", pageSize);
			isLoading = true;
			// pageIndex is not reset here but when the answer arrives, so a failed refresh leaves
			// paging where it was.
			new GetNewClassList(isClear).execute(
					CommonRequestUrl.GetNewsclassService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the header pictures. Its callback also ends the pull-to-refresh animation, which
	 * the list request never does.
	 */
	private void onRefreshTopData() {
		JSONObject params = new JSONObject();
		try {
			params.put("type", requestTopTypeid);
			new GetTopNewsList().execute(CommonRequestUrl.GetActionlistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onLoadMoreData() {
		// No next page while a list request is pending or once all allCount items are held.
		if (isLoading || newsList.size() >= allCount) {
			return;
		}
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// Raised before sending so the request carries the next page. The callback lowers it
			// again on result codes 2 and 3, a null body, a parse error or a network failure.
			pageIndex++;
			params.put("typeid", requestTypeid);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
			params.put("allcount", allCount);
			isLoading = true;
			new GetNewClassList(isClear).execute(
					CommonRequestUrl.GetNewsclassService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one list page request and applies its answer; the isClear argument chooses between
	 * replacing the list (refresh) and appending to it (next page).
	 */
	private class GetNewClassList extends BaseRequestPost {
		public GetNewClassList(final boolean isClear) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// Hides the retry panel as soon as a request starts, so a retry click clears
					// it at once.
					rlreload.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared first, so a new page can be asked for even if parsing below throws.
					isLoading = false;
					rlloading.setVisibility(View.GONE);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {

								// On a refresh answer the total and page counter are taken from
								// this response, so the next page request then asks for page 2.
								if (isClear && newsList != null) {
									newsList.clear();
									allCount = jsonObject.getInt("allcount");
									pageIndex = 1;
								}

								// The list is empty here only after a refresh clear or on a first
								// load, so the refresh time is stored then and not for later
								// pages.
								if (newsList == null || newsList.size() == 0) {
									UtilTools.setStringSharedPreferences(aContext, 
											CommonData.SPREFRESHTIME + allpaper,
											CommonData.SPREFRESHTIME + allpaper,
											DateHelper.getNow());
								}

								newsList.addAll(UtilTools
										.getListFromJSONArray(jsonObject
												.getJSONArray("list"),
												new HNewsClassBean(),
												HNewsClassBean.class));

								allPaperAdapter.notifyDataSetChanged();

								// Compares the server total with the items now held: e.g. a total
								// of 40 with 36 held keeps the more footer, while 40 held switches
								// it to all loaded.
								if (jsonObject.getInt("allcount") > newsList
										.size()) {

									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE,
											loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED,
											loadingFooter);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// Result 2 shows the server's message and marks the list as fully
								// loaded.
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
								ViewTools
										.getMoreFooterView(
												aContext,
												ViewTools.FOOTER_ALL_LOADED,
												loadingFooter);
								// Only a next-page request rolls back, because a refresh never
								// changed pageIndex before its answer.
								if (!isClear && pageIndex > 1) {
									pageIndex--;
								}

							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								// Result 3 shows a fixed error toast; any other result code
								// changes nothing.
								ViewTools
										.showShortToast(
												aContext,"服务器错误");
								if (!isClear && pageIndex > 1) {
									pageIndex--;
								}
							}

						} else {
							if (!isClear && pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (!isClear && pageIndex > 1) {
							pageIndex--;
						}
						// The reload panel is shown only when no item is already on screen.
						if (newsList.size() > 0) {
							rlreload.setVisibility(View.GONE);
						} else {
							rlreload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Loading and page state are undone as in the parse error path, and the retry
					// panel appears only when no items are shown.
					isLoading = false;
					if (!isClear && pageIndex > 1) {
						pageIndex--;
					}
					if (newsList.size() > 0) {
						rlloading.setVisibility(View.GONE);
						rlreload.setVisibility(View.GONE);
					} else {
						rlloading.setVisibility(View.GONE);
						rlreload.setVisibility(View.VISIBLE);
					}
					ViewTools.showShortToast(aContext, "网络出错");
				}
			});
		}
	}

	private class GetTopNewsList extends BaseRequestPost {
		public GetTopNewsList() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Ends the pull-to-refresh animation whatever the outcome; onFailure does the
					// same.
					pullRefreshScrollview.onRefreshComplete();
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								reLayoutOverBigpic.setVisibility(View.VISIBLE);

								// Stored under its own key, not the one the pull label reads.
								UtilTools.setStringSharedPreferences(aContext,
										CommonData.SPREFRESHTIME + "main2",
										CommonData.SPREFRESHTIME + "main2",
										DateHelper.getNow());

								topNewsList = UtilTools.getListFromJSONArray(
										jsonObject.getJSONArray("list"),
										new HArticleBean(), HArticleBean.class);

								// The dots are rebuilt from scratch, one 5dp dot with 5dp margins
								// per header item and the first one focused. This keeps the dot
								// count equal to topNewsList.size(), which onPageSelected indexes
								// into.
								llIndicator.removeAllViews();
								for (int i = 0; i < topNewsList.size(); i++) {
									int width = UtilTools.dip2px(aContext,
											5f);
									int margin = UtilTools.dip2px(aContext,
											5f);
									LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(
											width, width);

									View dotview = mInflater.inflate(
											R.layout.dot, null);

									dotview.setId(i);
									dotview.setTag(i);

									llLayou.setMargins(margin, margin, margin,
											margin);
									dotview.setLayoutParams(llLayou);

									if (i == 0) {
										dotview.setBackgroundResource(R.drawable.dot_focused);
									}

									llIndicator.addView(dotview);
								}
								// A new adapter wraps the new list each time instead of updating
								// the old one.
								toppicViewPagerAdapter = new HToppicViewPagerAdapter(
										aContext, mInflater, topNewsList);
								vpToppic.setAdapter(toppicViewPagerAdapter);

							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {

								ViewTools
										.showShortToast(aContext, jsonObject.getString("message"));
								// Keeps an earlier header visible; it is hidden only if no header
								// was ever loaded.
								if (topNewsList == null) {
									reLayoutOverBigpic.setVisibility(View.GONE);
								}
							} else {
								// Any other result code hides the header even if earlier data
								// exists.
								reLayoutOverBigpic.setVisibility(View.GONE);
							}

						} else {
							if (topNewsList == null) {
								reLayoutOverBigpic.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						if (topNewsList == null) {
							reLayoutOverBigpic.setVisibility(View.GONE);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					pullRefreshScrollview.onRefreshComplete();
					if (topNewsList == null) {
						reLayoutOverBigpic.setVisibility(View.GONE);
					}
				}
			});
		}
	}

}
