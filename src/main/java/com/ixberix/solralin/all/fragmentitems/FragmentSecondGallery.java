/*
 * Shows a pull-to-refresh list of news items for column id 3, fetched 18 per page by POST from
 * CommonRequestUrl.GetNewsclassService. onActivityCreated wires the pull gesture, the reload
 * panel, the list footer and reaching the last row to onRefreshData or onLoadMore. Both build a
 * JSON body and start a GetNewsList request, whose callback parses the answer, replaces or extends
 * newsList and sets the footer, loading and reload panels. The two entry points and the callback
 * share pageIndex, allCount, isLoading and newsList. Load-more does nothing until a refresh answer
 * has set allCount.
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
import com.ixberix.solralin.adapter.HClassAdapter;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HNewsClassBean;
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

public class FragmentSecondGallery extends BaseFragment {
    public View rootView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView newmainlist;
    private RelativeLayout loadingFooter;
    /**
     * Starts empty, so the first successful answer takes the branch that builds a fresh list and
     * adapter. A refresh empties it again before its page is parsed.
     */
    private List<BaseBean> newsList = new ArrayList<BaseBean>();
    private HClassAdapter newsAdapter;
    /**
     * 记录当前页码
     */
    private int pageIndex = 1;
    /**
     * Mode of the latest request: true for refresh, false for load-more. Each GetNewsList gets its
     * own copy through its constructor, and its callback reads that copy rather than this field.
     */
    private boolean isClear = false;
    /**
     * True from sending a request until its answer, while no next page is asked for.
     */
    private boolean isLoading = false;
    /**
     * 栏目ID
     */
    private int requestTypeid = 3;
    /**
     * 分页数据获取数量
     */
    private int pageSize = 18;
    /**
     * 全部条目数
     */
    private int allCount;
    @ViewInject(R.id.reLayoutLoading)
    private RelativeLayout reLayoutLoading;
    @ViewInject(R.id.reLayoutReload)
    private RelativeLayout reLayoutReload;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoadData();

        newmainlist.setAdapter(newsAdapter);

        // The first page is asked for as soon as the views exist. The loading panel is hidden only
        // when onSuccess or onFailure sets it to GONE.
        onRefreshData();

        reLayoutReload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading panel is shown again before retrying, and either outcome of the
                // request hides it.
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

        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch, so the label always measures from the time onSuccess last
                // stored under this same key after loading a first page. The default text is used
                // before anything has been stored.
                String oldRefreshTime = UtilTools
                        .getStringSharedPreferences(
                                aContext,
                                CommonData.SPREFRESHTIME + requestTypeid,
                                CommonData.SPREFRESHTIME + requestTypeid,
                                "从未刷新");
                // 更新刷新时间
                mPullRefreshListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                DateHelper.cntTimeDifference(oldRefreshTime,
                                        "前"));
                // Returning false leaves the event unconsumed, so the pull-to-refresh gesture
                // itself still runs.
                return false;
            }
        });
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        onRefreshData();
                    }
                });

        // Reaching the end of the list asks for the next page. The guards in onLoadMore stop
        // repeated calls from stacking requests.
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        onLoadMore();
                    }
                });

    }

    @Override
    protected void initData() {
    }

    @Override
    protected View initView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first_all_recommend,
                container, false);
        mPullRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setShowIndicator(false);
        newmainlist = mPullRefreshListView.getRefreshableView();
        // 去掉边缘渐变效果
        newmainlist.setFadingEdgeLength(0);

        // The footer is created here in its 'more' state and then reused. The request callbacks
        // pass this same view back with FOOTER_LOADING, FOOTER_MORE or FOOTER_ALL_LOADED to switch
        // its state.
        loadingFooter = ViewTools.getMoreFooterView(aContext,
                ViewTools.FOOTER_MORE, loadingFooter);
        newmainlist.addFooterView(loadingFooter);
        return rootView;
    }

    @Override
    protected void initViewVisible() {
    }

    public static void reLoadViewData() {

    }

    @Override
    protected void LoadData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK that reaches this fragment reloads from page 1. Other result codes leave
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            onRefreshData();
        }
    }

    /**
     * 刷新时加载新闻
     */
    public void onRefreshData() {
        // isClear tells the response handler to drop existing rows. A refresh always asks for page
        // 1; pageIndex goes back to 1 when its rows replace the old ones.
        isClear = true;
        JSONObject params = new JSONObject();
        try {
            params.put("typeid", requestTypeid);
            // pageIndex is not touched here. onSuccess resets it only once the new first page
            // arrives, so a failed refresh leaves load-more paging where it was.
            params.put("pageindex", 1);
            params.put("pagesize", pageSize);
            isLoading = true;
            new GetNewsList(isClear).execute(CommonRequestUrl.GetNewsclassService,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载更多时获取新闻
     */
    public void onLoadMore() {
        // No next page while a request is pending or once all allCount items are held.
        if (isLoading || newsList.size() >= allCount) {
            // Example: with allCount 40 and 36 rows held, the call goes on. It returns with 40
            // rows held, or before any refresh answer while allCount is still 0 and the list is
            // empty.
            return;
        }
        isClear = false;
        // 获取更多
        JSONObject params = new JSONObject();
        try {
            // Incremented before sending, so from 1 it asks for page 2. The callback steps it back
            // if that page brings nothing.
            pageIndex++;
            params.put("typeid", requestTypeid);
            params.put("pageindex", pageIndex);
            params.put("pagesize", pageSize);
            isLoading = true;
            new GetNewsList(isClear).execute(CommonRequestUrl.GetNewsclassService,
                    params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取栏目列表数据
     */
    private class GetNewsList extends BaseRequestPost {

        public GetNewsList(final boolean isClear) {
            // The callback captures the isClear of its own request through the constructor
            // parameter, which shadows the field. A later call that changes the field does not
            // change how this answer is applied.
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    reLayoutReload.setVisibility(View.GONE);
                    // The footer shows its loading state while the request is in flight.
                    ViewTools.getMoreFooterView(aContext,
                            ViewTools.FOOTER_LOADING, loadingFooter);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // isLoading is cleared before parsing, so onLoadMore can run again even if the
                    // answer turns out to be unusable.
                    isLoading = false;
                    mPullRefreshListView.onRefreshComplete();
                    reLayoutLoading.setVisibility(View.GONE);
                    // The footer is reset to 'more' first, then refined further down once the item
                    // count is known.
                    ViewTools.getMoreFooterView(aContext,
                            ViewTools.FOOTER_MORE, loadingFooter);
                    // 将从服务器返回的数据解析成指定的对象类型
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // Result '1' means rows came back and '2' carries a message to show.
                            // Any other value is treated as no page.
                            if (UtilTools.getJSONString("result", jsonObject)
                                    .equals("1")) {
                                if (isClear && newsList != null) {
                                    newsList.clear();
                                    // allCount is only updated on a refresh. Load-more answers
                                    // keep the total from the last first page.
                                    allCount = jsonObject.getInt("allcount");
                                    pageIndex = 1;
                                }
                                // An empty list is replaced by the parsed page, a new adapter is
                                // bound to it, and the current time is saved for the refresh
                                // label. A non-empty list only gets the page appended.
                                if (newsList == null || newsList.size() == 0) {
                                    newsList = UtilTools
                                            .getListFromJSONArray(jsonObject
                                                    .getJSONArray("list"),
                                                    new HNewsClassBean(),
                                                    HNewsClassBean.class);
                                    newsAdapter = new HClassAdapter(aContext,
                                            newsList, mInflater);
                                    newmainlist.setAdapter(newsAdapter);
                                    UtilTools
                                            .setStringSharedPreferences(
                                                    aContext,
                                                    CommonData.SPREFRESHTIME
                                                            + requestTypeid,
                                                    CommonData.SPREFRESHTIME
                                                            + requestTypeid,
                                                    DateHelper.getNow());
                                } else {
                                    newsList.addAll(UtilTools
                                            .getListFromJSONArray(jsonObject
                                                    .getJSONArray("list"),
                                                    new HNewsClassBean(),
                                                    HNewsClassBean.class));
                                }
                                newsAdapter.notifyDataSetChanged();

                                // Example: with allcount 40, two pages give 36 rows, so the footer
                                // stays at 'more'. The third page adds 4, and since 40 is not
                                // greater than 40 the footer becomes 'all loaded'.
                                if (jsonObject.getInt("allcount") > newsList
                                        .size()) {
                                    ViewTools
                                            .getMoreFooterView(
                                                    aContext,
                                                    ViewTools.FOOTER_MORE,
                                                    loadingFooter);
                                } else {
                                    ViewTools
                                    .getMoreFooterView(
                                                aContext,
                                                ViewTools.FOOTER_ALL_LOADED,
                                                    loadingFooter);
                                }

                            } else if (UtilTools.getJSONString("result",
                                    jsonObject).equals("2")) {
                                // The server's message is shown as is and the footer is marked all
                                // loaded. A load-more's page number is rolled back so the same
                                // page is asked for next time.
                                ViewTools.showShortToast(
                                        aContext,
                                        UtilTools.getJSONString("message",
                                                jsonObject));
                                ViewTools
                                        .getMoreFooterView(
                                                aContext,
                                        ViewTools.FOOTER_ALL_LOADED,
                                                loadingFooter);
                                if (!isClear && pageIndex > 1) {
                                    pageIndex--;
                                }
                            } else if (!isClear && pageIndex > 1) {
                                // Any other result brought no page either.
                                pageIndex--;
                            }
                        } else {
                            // The page number of a load-more is stepped back when its request
                            // yields nothing, so the next load-more asks for the same page again.
                            // It never drops below 1, and a refresh never changed it.
                            if (!isClear && pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the body is not valid JSON or a key is missing, for example
                        // when getInt("allcount") throws. It is handled like a network failure,
                        // except that isLoading was already cleared above.
                        if (!isClear && pageIndex > 1) {
                            pageIndex--;
                        }
                        // The reload panel appears only when no row is on screen. With rows, the
                        // list itself stays usable.
                        if (newsList != null && newsList.size() > 0) {
                            // 设置重新加载不显示
                            reLayoutReload.setVisibility(View.GONE);
                        } else {
                            // 设置重新加载显示
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }
                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error,
                        String msg) {
                    // isLoading is cleared first, so the footer tap or the last-row listener can
                    // retry at once.
                    isLoading = false;
                    mPullRefreshListView.onRefreshComplete();
                    if (!isClear && pageIndex > 1) {
                        pageIndex--;
                    }
                    // As in the parse-error path, the reload panel appears only when no row is on
                    // screen.
                    if (newsList != null && newsList.size() > 0) {
                        // 设置重新加载不显示
                        reLayoutReload.setVisibility(View.GONE);
                    } else {
                        // 设置重新加载显示
                        reLayoutReload.setVisibility(View.VISIBLE);
                    }
                    reLayoutLoading.setVisibility(View.GONE);
                    // The footer goes back to 'more', so tapping it asks again for the page that
                    // was just rolled back.
                    ViewTools.getMoreFooterView(aContext,
                            ViewTools.FOOTER_MORE, loadingFooter);
                    ViewTools.showShortToast(aContext, "获取数据失败");
                }
            });
        }

    }
}
