/*
 * Shows a paged grid of articles of type 3 inside a pull-to-refresh scroll view, twelve items per
 * request. One adapter is built over newsList when the activity is created. Refreshes clear that
 * list in place and load-more pages are appended to it, so responses only notify the adapter.
 * onRefreshData and onLoadMoreData both send a GetNewsList request, whose callbacks reset
 * isLoading, adjust pageIndex and switch among the loading, reload, loading-more and click-more
 * layouts. Load-more starts on a click-more tap, or when a finger lifts with the scroll view at
 * its bottom while click-more is visible and no request runs.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.adapter.HArticleSquareAdapter;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentFirstNew extends BaseFragment
{

    /**
     * Outer pull-to-refresh view; its inner scroll view holds the grid and the load-more rows.
     */
    private PullToRefreshScrollView pullRefreshScrollview;
    private GridViewInScroll mGridViewInScroll;

    private int requestTypeid = 3;
    private final String allpaper = "allpaper";
    /**
     * Page last asked for: raised before each load-more, reset to 1 when a refresh succeeds and
     * lowered when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * Sent as pagesize by both requests.
     */
    private int pageSize = 12;
    /**
     * Set by the last request started; each GetNewsList keeps its own copy for its response.
     */
    private boolean isClear = false;
    /**
     * True from sending a request until its response or failure arrives.
     */
    private boolean isLoading = false;

    private RelativeLayout rlloading;// 加载元件
    private RelativeLayout rlreload;// 加载错误后，显示元件

    /**
     * Loading-more row: shown when a request starts and hidden when a response arrives.
     */
    private RelativeLayout RlLoadingMore;
    /**
     * Click-more row: offered when the server reports more items than are loaded; its visibility
     * also gates the scroll-to-bottom load.
     */
    private RelativeLayout RlLoadClickMore;

    private HArticleSquareAdapter allPaperAdapter;
    /**
     * Created in initData and never replaced; refreshes clear it, and every page is added to it.
     */
    private List<BaseBean> newsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData()
    {

        newsList = new ArrayList<BaseBean>();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_first_all_new, container, false);
        rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
        rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
        RlLoadingMore = (RelativeLayout) rootView.findViewById(R.id.RlLoadingMore);
        RlLoadClickMore = (RelativeLayout) rootView.findViewById(R.id.RlLoadClickMore);

        mGridViewInScroll = (GridViewInScroll) rootView.findViewById(R.id.pull_refresh_grid);
        pullRefreshScrollview = (PullToRefreshScrollView) rootView.findViewById(R.id.pullRefreshScrollview);
        return rootView;
    }

    @Override
    protected void initViewVisible()
    {

    }

    public static void reLoadViewData()
    {
    }

    @Override
    protected void LoadData()
    {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built once, here, over newsList; responses only notify it.
        allPaperAdapter = new HArticleSquareAdapter(aContext, mInflater, newsList);
        mGridViewInScroll.setAdapter(allPaperAdapter);
        // The first page is asked for as soon as the activity exists.
        onRefreshData();
        RlLoadClickMore.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                onLoadMoreData();
            }
        });
        rlreload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rlloading.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });
        pullRefreshScrollview.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, final MotionEvent event)
            {
                // Reads the time of the last successful first page, stored under a "new" key, and
                // shows it as the pull header's last-updated label; returning false leaves the
                // touch to the pull-to-refresh view.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
                        + "new", CommonData.SPREFRESHTIME + "new", "从未刷新");
                pullRefreshScrollview.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                return false;
            }
        });
        pullRefreshScrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
        {
            /**
             * 获取最新数据
             */
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                onRefreshData();
            }
        });

        // Listens on the inner scroll view, so a lifted finger at the bottom asks for the next
        // page.
        pullRefreshScrollview.getRefreshableView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:// 当屏幕检测到第一个触点按下之后就会触发到这个事件。
                        break;
                    default:
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // 手指离开屏幕时检查是否已滚动到底部
                            // Only while no request runs and click-more is offered.
                            if (pageIndex > 0 && !isLoading && RlLoadClickMore.getVisibility() == View.VISIBLE)
                            {
                                ScrollView scrollView = (ScrollView) v;
                                // 判断滚动到底部
                                View view = scrollView.getChildAt(0);
                                // The view is at the bottom when the content height fits within
                                // the scroll offset plus the visible height; example: content
                                // 2000, height 800 and scrollY 1200 give 2000 <= 2000, so the next
                                // page loads.
                                if (view.getMeasuredHeight() <= v.getScrollY() + v.getHeight())
                                {
                                    onLoadMoreData();
                                }
                            }
                        }
                        break;
                }
                // Returning false lets the scroll view handle the touch as well.
                return false;
            }
        });
    }

    /***
     * 加载更多
     */
    public void onLoadMoreData()
    {
        // This method has no guard of its own; callers rely on the touch check above, and onStart
        // hides click-more while a request runs.
        isClear = false;
        isLoading = true;
        JSONObject object = new JSONObject();
        try
        {
            // Raised before sending; the callbacks lower it again if this page fails.
            pageIndex++;
            object.put("type", requestTypeid);
            object.put("pageindex", pageIndex);
            object.put("pagesize", pageSize);
            new GetNewsList(isClear).execute(CommonRequestUrl.GetActionlistService, object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /***
     * 刷新最新数据
     */
    public void onRefreshData()
    {
        // Unlike load-more, this leaves pageIndex alone until the response succeeds and resets it
        // to 1.
        isClear = true;
        isLoading = true;
        JSONObject object = new JSONObject();
        try
        {
            object.put("type", requestTypeid);
            object.put("pageindex", 1);
            object.put("pagesize", pageSize);
            new GetNewsList(isClear).execute(CommonRequestUrl.GetActionlistService, object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取文章列表
     * 
     */
    private class GetNewsList extends BaseRequestPost
    {
        public GetNewsList(final boolean isClear)
        {
            super(mHttpUtils, new RequestCallBack<String>()
            {

                @Override
                public void onStart()
                {
                    super.onStart();
                    // Each request starts by hiding the reload and click-more rows and showing the
                    // loading-more row.
                    rlreload.setVisibility(View.GONE);
                    RlLoadingMore.setVisibility(View.VISIBLE);
                    RlLoadClickMore.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    // Cleared before parsing, so load-more is possible again after any outcome
                    // below.
                    isLoading = false;
                    pullRefreshScrollview.onRefreshComplete();
                    rlloading.setVisibility(View.GONE);
                    RlLoadingMore.setVisibility(View.GONE);
                    try
                    {
                        if (null != responseInfo.result)
                        {
                            JSONObject jo = new JSONObject(responseInfo.result);
                            // Result "1" carries a list and allcount; "2" and "3" are handled
                            // below, and any other value leaves the list and rows as set above.
                            if (UtilTools.getJSONString("result", jo).equals("1"))
                            {
                                // A refresh empties the list in place and restarts paging at 1, so
                                // the same adapter shows the new first page.
                                if (isClear)
                                {
                                    if (newsList != null)
                                    {
                                        newsList.clear();
                                        pageIndex = 1;
                                    }
                                }
                                // Only a first page, after a refresh or on the first load, stores
                                // the refresh time for the pull label.
                                if (newsList == null || newsList.size() == 0)
                                {
                                    UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + "new",
                                            CommonData.SPREFRESHTIME + "new", DateHelper.getNow());
                                }
                                newsList.addAll(UtilTools.getListFromJSONArray(jo.getJSONArray("list"),
                                        new HArticleBean(), HArticleBean.class));
                                allPaperAdapter.notifyDataSetChanged();
                                // Example: with allcount 30 and pages of 12, loads of 12 and 24
                                // items show click-more; 30 items hide both rows, which ends
                                // loading.
                                if (jo.getInt("allcount") > newsList.size())
                                {
                                    RlLoadingMore.setVisibility(View.GONE);
                                    RlLoadClickMore.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    RlLoadingMore.setVisibility(View.GONE);
                                    RlLoadClickMore.setVisibility(View.GONE);
                                }
                            }
                            else if (UtilTools.getJSONString("result", jo).equals("2"))
                            {
                                // "2" shows the server's message and "3" shows fixed error text.
                                // Neither changes the list; a load-more's page is stepped back and
                                // click-more is offered again.
                                ViewTools.showShortToast(aContext, jo.getString("message"));
                                // The pageIndex > 1 check keeps the page from going below 1;
                                // refreshes never step it back.
                                if (!isClear && pageIndex > 1)
                                {
                                    pageIndex--;
                                    RlLoadClickMore.setVisibility(View.VISIBLE);
                                }
                            }
                            else if (UtilTools.getJSONString("result", jo).equals("3"))
                            {
                                ViewTools.showShortToast(aContext, "服务器错误");
                                if (!isClear && pageIndex > 1)
                                {
                                    pageIndex--;
                                    RlLoadClickMore.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                        {
                            // A null body steps a load-more's page back but shows no message.
                            if (!isClear && pageIndex > 1)
                            {
                                pageIndex--;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse errors, such as a missing list, allcount or message, which
                        // org.json reports by throwing, undo a load-more's page in the same way as
                        // a network failure.
                        if (!isClear && pageIndex > 1)
                        {
                            pageIndex--;
                        }
                        // With items loaded they stay visible and click-more is
                        // offered again. Otherwise the reload layout is shown.
                        if (newsList.size() > 0)
                        {
                            rlreload.setVisibility(View.GONE);
                            RlLoadClickMore.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            rlreload.setVisibility(View.VISIBLE);
                            RlLoadClickMore.setVisibility(View.GONE);
                            mGridViewInScroll.setClickable(true);
                        }

                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    // On network failure a load-more's page steps back and the loading layout is
                    // hidden; click-more is offered when items exist, and otherwise the reload
                    // layout is shown.
                    isLoading = false;
                    pullRefreshScrollview.onRefreshComplete();
                    if (!isClear && pageIndex > 1)
                    {
                        pageIndex--;
                    }
                    if (newsList.size() > 0)
                    {
                        rlloading.setVisibility(View.GONE);
                        rlreload.setVisibility(View.GONE);
                        RlLoadClickMore.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rlloading.setVisibility(View.GONE);
                        rlreload.setVisibility(View.VISIBLE);
                        mGridViewInScroll.setClickable(true);
                        RlLoadClickMore.setVisibility(View.GONE);
                    }
                    ViewTools.showShortToast(aContext, "网络出错");
                }

            });
        }
    }
}
