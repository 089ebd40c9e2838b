/*
 * Shows a paged list of articles of type 2 in a pull-to-refresh list, asking for eight items per
 * request. onRefreshData asks for page 1. On success the list and adapter are replaced and the
 * refresh time is stored. onLoadMore asks for the next page, and a successful response appends it.
 * Both send a GetNewsList request whose callbacks update the shared fields pageIndex, allCount,
 * isLoading and newsList, and switch the footer between its more, loading and all-loaded states. A
 * refresh starts when the activity is created, on a pull, from the reload layout and on an OK
 * activity result; a load-more starts from a footer click or on reaching the last item.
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

public class FragmentFirstAttention extends BaseFragment
{
    private PullToRefreshListView mPullRefreshListView;
    private ListView newmainlist;
    private RelativeLayout loadingFooter;
    /**
     * Null until the first successful response builds it from newsList; each later successful
     * refresh builds a new one.
     */
    private HArticleAdapter newsAdapter;

    /**
     * Replaced by a new list on each successful response that finds it empty; load-more responses
     * append to it instead.
     */
    private List<BaseBean> newsList = new ArrayList<BaseBean>();

    public View rootView;
    /**
     * Page last asked for: raised before each load-more request, set back to 1 when a refresh
     * succeeds and lowered again when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * Total item count reported by the last successful refresh; it stays 0 until then, so
     * onLoadMore sends nothing before that, since newsList.size() >= 0 holds.
     */
    private int allCount;
    /**
     * Set when a request starts; each request keeps the value it was started with for its
     * response.
     */
    private boolean isClear = false;
    /**
     * True from sending a request until its response or failure arrives.
     */
    private boolean isLoading = false;

    /**
     * 类型id
     */
    private int requestTypeid = 2;

    /**
     * Loading layout: made visible by a reload click and hidden by any response or failure.
     */
    @ViewInject(R.id.reLayoutLoading)
    private RelativeLayout reLayoutLoading;
    /**
     * Reload layout: hidden when a request starts and shown when a failed request leaves the list
     * empty.
     */
    @ViewInject(R.id.reLayoutReload)
    private RelativeLayout reLayoutReload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_first_all_attention, container, false);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setShowIndicator(false);
        newmainlist = mPullRefreshListView.getRefreshableView();
        newmainlist.setFadingEdgeLength(0);
        // Builds the footer in its more state; later calls pass this footer back to switch its
        // state and ignore the return value.
        loadingFooter = ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
        newmainlist.addFooterView(loadingFooter);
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
        LoadData();
        // newsAdapter is still null here; onSuccess sets an adapter once the first page arrives.
        newmainlist.setAdapter(newsAdapter);
        // The first page is asked for as soon as the activity exists.
        onRefreshData();
        reLayoutReload.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The loading layout stays visible until the response or failure hides it.
                reLayoutLoading.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });
        // 点击加载
        loadingFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onLoadMore();
            }
        });

        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, final MotionEvent event)
            {
                // Reads the time of the last successful first-page load, keyed by the type id,
                // with fixed text as the default, and shows it as the pull header's last-updated
                // label.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
                        + requestTypeid, CommonData.SPREFRESHTIME + requestTypeid, "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                // Returning false leaves the touch to the pull-to-refresh view, so this only
                // refreshes the label.
                return false;
            }
        });

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            /**
             * 获取最新数据
             */
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                onRefreshData();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
        {
            @Override
            public void onLastItemVisible()
            {
                // onLoadMore does nothing while a request runs or once all items are loaded.
                onLoadMore();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refreshes the list, whatever the request code; other results are ignored.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                onRefreshData();
                break;
        }
    }

    /**
     * 智能获取更新数据
     */
    public void onRefreshData()
    {
        // pageIndex is not touched here; it is reset to 1 only when this refresh's response
        // succeeds.
        isClear = true;
        // onRefreshData does not check isLoading; setting it blocks onLoadMore until a response or
        // failure clears it.
        isLoading = true;
        JSONObject object = new JSONObject();
        try
        {
            object.put("type", requestTypeid);
            object.put("pageindex", 1);
            object.put("pagesize", 8);
            new GetNewsList(isClear).execute(CommonRequestUrl.GetActionlistService, object);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多分页数据
     */
    public void onLoadMore()
    {
        // Example: with allCount 20 and 16 items loaded, the next page is asked for; with 20
        // loaded the method returns.
        if (isLoading || newsList.size() >= allCount)
        {
            return;
        }
        isClear = false;
        isLoading = true;
        JSONObject object = new JSONObject();
        try
        {
            // Raised before the request is sent; the callbacks lower it again if this page fails.
            pageIndex++;
            // This request also sends allcount.
            object.put("type", requestTypeid);
            object.put("pageindex", pageIndex);
            object.put("pagesize", 8);
            object.put("allcount", allCount);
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
            // These callbacks read the fragment's shared fields, except isClear, which is the
            // value this request was made with.
            super(mHttpUtils, new RequestCallBack<String>()
            {

                @Override
                public void onStart()
                {
                    super.onStart();
                    // Hides the reload layout and switches the footer to its loading state while
                    // the request runs.
                    reLayoutReload.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING, loadingFooter);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    // Cleared before parsing, so load-more can run again whatever the outcome
                    // below.
                    isLoading = false;
                    mPullRefreshListView.onRefreshComplete();
                    reLayoutLoading.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                    try
                    {
                        if (null != responseInfo.result)
                        {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // Result "1" carries a list and allcount, and "2" carries a message;
                            // any other value leaves everything as reset above.
                            if (UtilTools.getJSONString("result", json).equals("1"))
                            {
                                // For a refresh, the old items are dropped and pageIndex and
                                // allCount restart from this response; for a load-more, allCount
                                // keeps its value.
                                if (isClear)
                                {
                                    if (newsList != null)
                                    {
                                        newsList.clear();
                                        pageIndex = 1;
                                        allCount = json.getInt("allcount");
                                    }
                                }
                                // True after every refresh and on a first load: the list object
                                // and the adapter are both replaced, and the refresh time is
                                // stored for the pull label.
                                if (newsList == null || newsList.size() == 0)
                                {
                                    newsList = UtilTools.getListFromJSONArray(json.getJSONArray("list"),
                                            new HArticleBean(), HArticleBean.class);
                                    newsAdapter = new HArticleAdapter(aContext, mInflater, 2, newsList);
                                    newmainlist.setAdapter(newsAdapter);
                                    UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME
                                            + requestTypeid, CommonData.SPREFRESHTIME + requestTypeid, DateHelper
                                            .getNow());
                                }
                                else
                                {
                                    // Load-more: this page's items are appended to newsList before
                                    // the adapter is notified.
                                    newsList.addAll(UtilTools.getListFromJSONArray(json.getJSONArray("list"),
                                            new HArticleBean(), HArticleBean.class));
                                }
                                newsAdapter.notifyDataSetChanged();
                                // Example: with allcount 20 and pages of 8, loads of 8 and 16
                                // items keep the more footer; 20 items switch it to all-loaded.
                                if (json.getInt("allcount") > newsList.size())
                                {
                                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                                }
                                else
                                {
                                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                                }
                            }
                            else if (UtilTools.getJSONString("result", json).equals("2"))
                            {
                                ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", json));
                                // Result "2" marks the footer all-loaded whether the request was a
                                // refresh or a load-more.
                                ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                                // The pageIndex > 1 check keeps the page from going below 1;
                                // refreshes never step it back.
                                if (!isClear && pageIndex > 1)
                                {
                                    pageIndex--;
                                }
                            }
                        }
                        else
                        {
                            // A null body counts as a failed page for a load-more, and no message
                            // is shown.
                            if (!isClear && pageIndex > 1)
                            {
                                pageIndex--;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Parse errors, including a missing list or allcount, which org.json
                        // reports by throwing, undo a load-more's page in the same way as a
                        // network failure.
                        if (!isClear && pageIndex > 1)
                        {
                            pageIndex--;
                        }
                        // With items loaded they stay on screen. Otherwise the reload
                        // layout replaces them.
                        if (newsList != null && newsList.size() > 0)
                        {
                            reLayoutReload.setVisibility(View.GONE);
                        }
                        else
                        {
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }

                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg)
                {
                    // On network failure the page steps back and the reload layout is chosen as
                    // for a parse error; the loading layout is hidden and the footer returns to
                    // its more state so the page can be asked for again.
                    isLoading = false;
                    mPullRefreshListView.onRefreshComplete();
                    if (!isClear && pageIndex > 1)
                    {
                        pageIndex--;
                    }
                    if (newsList != null && newsList.size() > 0)
                    {
                        reLayoutReload.setVisibility(View.GONE);
                    }
                    else
                    {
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
