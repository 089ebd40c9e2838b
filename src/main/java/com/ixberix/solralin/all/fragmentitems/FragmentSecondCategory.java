/*
 * Shows a category grid inside a pull-to-refresh scroll view, with a paging banner of top items
 * above it. When the activity is created, the fragment binds the grid to an adapter over a list it
 * owns and sends two POST requests: one for the banner and one for the category list. Their
 * callbacks fill the lists, rebuild the banner's dot indicator, and switch the loading, reload and
 * footer views depending on whether any item is already shown. Pull-to-refresh and the reload view
 * both send the same pair of requests again. The category callback reads isClear and pageIndex,
 * which onRefreshData sets just before it sends the request.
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
import com.ixberix.solralin.adapter.HClassSquareAdapter;
import com.ixberix.solralin.adapter.HToppicViewPagerAdapter;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.solralin.view.TopPicViewPager;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 按照分类来排列
 */

public class FragmentSecondCategory extends BaseFragment{
	private GridViewInScroll mGridViewInScroll;
	/**
	 * Created once in onActivityCreated and passed to the adapter; the category callbacks clear
	 * and append to this same instance and then call notifyDataSetChanged on that adapter.
	 */
	private List<BaseBean> newsList;// 报纸的数据
	private HClassSquareAdapter allPaperAdapter;
	private final String allpaper = "allpaper";
	/**
	 * Only the banner request's callbacks call onRefreshComplete on it, so the pull indicator
	 * stops when the banner request finishes, whatever the category request does.
	 */
	private PullToRefreshScrollView pullRefreshScrollview;// 主界面包装gridview下拉刷新
	/**
	 * rlloading is the full-page loading view and rlreload is the retry view. The two footers are
	 * a spinner shown while a category request runs and a click-more view shown when the server
	 * reports more items than are loaded.
	 */
	private RelativeLayout rlloading;
	private RelativeLayout rlreload;
	private RelativeLayout RlLoadingMore;// 加载
	private RelativeLayout RlLoadClickMore;
	/**
	 * Sent as "typeid" with every category request; nothing in this class changes it.
	 */
	private int requestTypeid = 1;
	/**
	 * Sent as "type" with every banner request.
	 */
	private int requestTopTypeid = -1;
	/**
	 * Reset to 1 by onRefreshData; the failure paths lower it by one only while it is above 1, so
	 * it never drops below 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 18;
	/**
	 * The server's total item count, stored only when a response replaces the list.
	 */
	private int allCount;
	/**
	 * Set by onRefreshData so that the next successful response empties the list before appending,
	 * which replaces the list instead of extending it.
	 */
	private boolean isClear = false;
	private View rlSearch;
	private RelativeLayout reLayoutOverBigpic;
	private TopPicViewPager vpToppic;
	private LinearLayout llIndicator;
	private HToppicViewPagerAdapter toppicViewPagerAdapter;
	/**
	 * Null until the first successful banner response; the failure paths check for null so that a
	 * banner that already loaded stays visible.
	 */
	private List<BaseBean> topNewsList;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		// Only inflates the layout and looks up views; adapters, listeners and the first requests
		// are set up in onActivityCreated.
		View rootView = inflater.inflate(R.layout.fragment_second_all_category,
				container, false);
		rlSearch = rootView
				.findViewById(R.id.rlSearch);
		rlreload = (RelativeLayout) rootView
				.findViewById(R.id.rlreload);
		reLayoutOverBigpic = (RelativeLayout) rootView.findViewById(R.id.reLayoutOverBigpic);
		rlloading = (RelativeLayout) rootView
				.findViewById(R.id.rlloading);
		RlLoadingMore = (RelativeLayout) rootView.findViewById(R.id.RlLoadingMore);
		RlLoadClickMore = (RelativeLayout) rootView.findViewById(R.id.RlLoadClickMore);
		mGridViewInScroll = (GridViewInScroll) rootView
				.findViewById(R.id.pull_refresh_grid);
		pullRefreshScrollview = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pullRefreshScrollview);
		vpToppic = (TopPicViewPager)rootView.findViewById(R.id.vpToppic);
		llIndicator = (LinearLayout) rootView.findViewById(R.id.llIndicator);
		return rootView;

	}

	@Override
	protected void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

    public static void reLoadViewData() {
    }
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list and adapter must exist before either request is sent, because the category
		// callback writes into newsList and notifies allPaperAdapter.
		newsList = new ArrayList<BaseBean>();
		allPaperAdapter = new HClassSquareAdapter(aContext,
				mInflater, newsList);
		mGridViewInScroll.setAdapter(allPaperAdapter);
		// Keeps the grid from taking focus, and scrollTo puts the scroll view at its top before
		// data arrives.
		mGridViewInScroll.setFocusable(false);
		pullRefreshScrollview.scrollTo(0, 0);
		// Both requests are asynchronous, so their callbacks can arrive in either order; each one
		// touches only its own views.
		onRefreshTopData();
		onRefreshData();
		rlSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTools.JumpToSearch(aContext, "");
			}
		});


		// Retry after a failure with nothing shown: brings back the full loading view and repeats
		// both requests.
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
				// Clears every dot first so that exactly one is focused after the loop below.
				for (int i = 0; i < llIndicator.getChildCount(); i++) {
					llIndicator.getChildAt(i).setBackgroundResource(
							R.drawable.dot_normal);
				}
				// The modulo maps a page position onto the dots, which number topNewsList.size();
				// for example, position 7 with 3 items focuses dot 1. The guard avoids a division
				// by zero when the list is null or empty.
				if(topNewsList!=null&&topNewsList.size()>0){
					llIndicator.getChildAt(position%topNewsList.size())
							.setBackgroundResource(R.drawable.dot_focused);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// On each touch, reads the time stored under the "cate" key, which the category callback
		// writes with a default of "从未刷新", and shows the elapsed time in the pull header.
		// Returning false leaves the touch to the scroll view, so scrolling and pulling still
		// work.
		pullRefreshScrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + "cate",
						CommonData.SPREFRESHTIME + "cate",
						"从未刷新");
				pullRefreshScrollview.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}
		});
		// A pull repeats both requests; the indicator is closed by the banner callback.
		pullRefreshScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						onRefreshTopData();
						onRefreshData();

					}
				});

	}


	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
	}

	/**
	 * Marks the next response as a full replacement and restarts from page 1, then posts only
	 * typeid. If building the JSON throws, the trace is printed and no request is sent.
	 */
	public void onRefreshData() {
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("typeid", requestTypeid);
			new GetNewClassList().execute(CommonRequestUrl.GetNewsclassService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as onRefreshData, but it leaves isClear and pageIndex unchanged.
	 */
	private void onRefreshTopData() {
		JSONObject params = new JSONObject();
		try {
			params.put("type", requestTopTypeid);
			new GetTopNewsList().execute(CommonRequestUrl.GetActionlistService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Category-list request; a new instance, with its own callback, is built for each call.
	 */
	private class GetNewClassList extends BaseRequestPost {

        public GetNewClassList() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // While the request runs, the retry view and click-more footer are hidden and
                    // the spinner footer is shown.
                    rlreload.setVisibility(View.GONE);
                    RlLoadingMore.setVisibility(View.VISIBLE);
                    RlLoadClickMore.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Both loading views are hidden before parsing, so they stay hidden whatever
                    // branch follows.
                    rlloading.setVisibility(View.GONE);
                    RlLoadingMore.setVisibility(View.GONE);
                    try {

                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // Result "1" means data. Results "2" and "3" show the server's message
                            // and leave the list as it was, and any other value changes nothing
                            // beyond the hidden loaders.
                            if (UtilTools.getJSONString("result",
                                    jsonObject).equals("1")) {
                                // On a refresh the list is emptied and the total is recorded; the
                                // now-empty list also meets the size check below, so the refresh
                                // time is stored.
                                if (isClear && newsList != null) {
                                    newsList.clear();
                                    allCount = jsonObject.getInt("allcount");
                                }
                                // The "cate" refresh time is stored only when the list is empty at
                                // this point, that is, on the first load or after a clear, so
                                // appended pages leave the last-updated label alone.
                                if (newsList == null
                                        || newsList.size() == 0) {
                                    UtilTools.setStringSharedPreferences(
                                            aContext,
                                            CommonData.SPREFRESHTIME
                                                    + "cate", CommonData.SPREFRESHTIME
                                                    + "cate",
                                            DateHelper.getNow());
                                }
                                newsList.addAll(UtilTools
                                        .getListFromJSONArray(
                                                jsonObject
                                                        .getJSONArray("list"),
                                                new HNewsClassBean(),
                                                HNewsClassBean.class));
                                allPaperAdapter.notifyDataSetChanged();
                                // Shows the click-more footer only while the server reports more
                                // items than are loaded; for example, allcount 40 with 18 loaded
                                // shows it, and allcount 18 with 18 loaded hides both footers.
                                if (jsonObject.getInt("allcount") > (newsList
                                        .size())) {
                                    RlLoadingMore
                                            .setVisibility(View.GONE);
                                    RlLoadClickMore
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    RlLoadingMore
                                            .setVisibility(View.GONE);
                                    RlLoadClickMore
                                            .setVisibility(View.GONE);
                                }
                            } else if (UtilTools.getJSONString(
                                    "result", jsonObject).equals(
                                    "2")) {
                                ViewTools.showShortToast(
                                        aContext,
                                        jsonObject
                                                .getString("message"));

                            } else if (UtilTools.getJSONString(
                                    "result", jsonObject).equals(
                                    "3")) {

                                ViewTools.showShortToast(
                                        aContext,
                                        jsonObject
                                                .getString("message"));

                            }
                        } else {
                            // A null body only rolls back the page counter; the views keep the
                            // state set above.
                            if (pageIndex > 1) {
                                pageIndex = pageIndex - 1;
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the body is not valid JSON or a key such as "list" or
                        // "allcount" is missing.
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                        // Only when an item is already shown does the grid stay up with the
                        // click-more footer. With none, the full reload view replaces it.
                        if (newsList.size() > 0) {
                            rlreload.setVisibility(View.GONE);
                            RlLoadClickMore.setVisibility(View.VISIBLE);
                        } else {
                            rlreload.setVisibility(View.VISIBLE);
                            RlLoadClickMore.setVisibility(View.GONE);
                            mGridViewInScroll.setClickable(true);
                        }
                        // Shown on every parse failure, whether or not items are already listed.
                        ViewTools.showShortToast(aContext, "获取数据失败");

                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failure rolls back the page counter the same way as a parse failure.
                    if (pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                    // Same rule as the parse-failure path: a loaded item keeps the grid, none
                    // falls back to the reload view.
                    if (newsList.size() > 0) {
                        rlloading.setVisibility(View.GONE);
                        rlreload.setVisibility(View.GONE);
                        RlLoadClickMore.setVisibility(View.VISIBLE);
                    } else {
                        rlloading.setVisibility(View.GONE);
                        rlreload.setVisibility(View.VISIBLE);
                        mGridViewInScroll.setClickable(true);
                        RlLoadClickMore.setVisibility(View.GONE);
                    }

                    // Shown on every network failure, after the views are switched.
                    ViewTools.showShortToast(aContext, "网络出错");

                }
            });
        }
    }
    /**
     * Banner request; its callbacks fill topNewsList, the indicator dots and the pager, and close
     * the pull-to-refresh indicator.
     */
    private class GetTopNewsList extends BaseRequestPost {

        public GetTopNewsList() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Called before parsing so the pull indicator closes on every outcome,
                    // including exceptions.
                    pullRefreshScrollview.onRefreshComplete();
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString("result",
                                    jsonObject).equals("1")) {
                                // Stores the time under the "main2" key, which is separate from
                                // the "cate" key that the touch listener reads.
                                reLayoutOverBigpic.setVisibility(View.VISIBLE);
                                UtilTools.setStringSharedPreferences(aContext,
                                        CommonData.SPREFRESHTIME
                                                + "main2", CommonData.SPREFRESHTIME
                                                + "main2", DateHelper.getNow());
                                // Replaced with a new list on every success, unlike newsList,
                                // which is cleared in place; the pager gets a new adapter over it
                                // below.
                                topNewsList = UtilTools
                                        .getListFromJSONArray(
                                                jsonObject
                                                        .getJSONArray("list"),
                                                new HArticleBean(),
                                                HArticleBean.class);
                                // Builds one 5dp square dot per item with 5dp margins, and its id
                                // and tag set to the item's index. The first dot starts focused,
                                // and the dot count equals topNewsList.size(), which the page
                                // listener's modulo depends on.
                                llIndicator.removeAllViews();
                                for (int i = 0; i < topNewsList.size(); i++) {
                                    int width = UtilTools.dip2px(aContext,
                                            5);
                                    int margin = UtilTools.dip2px(aContext,
                                            5);
                                    LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(
                                            width, width);
                                    View dotview = mInflater.inflate(
                                            R.layout.dot, null);
                                    dotview.setId(i);
                                    dotview.setTag(i);
                                    llLayou.setMargins(margin, margin, margin,
                                            margin);
                                    dotview.setLayoutParams(llLayou);
                                    if (i == 0)
                                        dotview.setBackgroundResource(R.drawable.dot_focused);
                                    llIndicator.addView(dotview);
                                }
                                // A new adapter is set on each success so the pager shows the list
                                // just parsed.
                                toppicViewPagerAdapter = new HToppicViewPagerAdapter(
                                        aContext, mInflater,
                                        topNewsList);
                                vpToppic.setAdapter(toppicViewPagerAdapter);

                            } else if (UtilTools.getJSONString(
                                    "result", jsonObject).equals(
                                    "2")) {
                                ViewTools.showShortToast(
                                        aContext,
                                        jsonObject
                                                .getString("message"));
                                // For result "2", the message is shown and the banner is hidden
                                // only if it has never loaded.
                                if (topNewsList
                                        == null) {
                                    reLayoutOverBigpic.setVisibility(View.GONE);
                                }
                            } else {
                                // Any result other than "1" or "2" hides the banner, even if one
                                // was loaded earlier.
                                reLayoutOverBigpic.setVisibility(View.GONE);
                            }
                        } else {
                            // A null body hides the banner only when nothing has loaded yet.
                            if (topNewsList
                                    == null) {
                                reLayoutOverBigpic.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors keep an earlier banner and hide it only if none has loaded.
                        if (topNewsList
                                == null) {
                            reLayoutOverBigpic.setVisibility(View.GONE);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Failure closes the pull indicator and hides the banner only when none has
                    // loaded yet.
                    pullRefreshScrollview.onRefreshComplete();
                    if (topNewsList 
                            == null) {
                        reLayoutOverBigpic.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
