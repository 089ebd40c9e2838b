/*
 * Shows the logged-in user a pull-to-refresh list of activity entries, fetched in pages of 20 from
 * CommonRequestUrl.GetActionService. onActivityCreated wires the reload layout, the footer,
 * pull-down and last-item-visible events to onRefreshData and onLoadMore, then starts the first
 * refresh. Each load builds a GetDGRelatedService whose callback parses the answer into ActionBean
 * items, then replaces or extends newsList and switches the reload, loading and footer views.
 * pageIndex, isLoading, allCount and newsList are fragment fields shared by the loaders and the
 * callbacks, and isLoading and allCount decide whether onLoadMore sends anything. MessageAdapter
 * turns each ActionBean into a row with a partly black sentence built from its action, and taps on
 * a row open the user or the work.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;
import cn.zshu.android.common.view.CircleImageView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.ActionBean;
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

/**
 * 相关信息
 *
 */
@SuppressLint("ValidFragment")
public class FragmentThirdRelatedItem extends BaseFragment {
    public static final String ARG_OBJECT = "object";
    /**
     * Appended to CommonData.SPREFRESHTIME to form the string passed twice to the preference
     * helpers, both when the touch listener reads the last refresh time and when a first page is
     * bound and writes it.
     */
    private static final String MYMESSAGE = "MYMESSAGE";
    /**
     * Values for setLoadViewState. Each one picks which of the reload and loading layouts is
     * visible.
     */
    private static final int VIEW_STATE_LOADING_LAUNCH = 2;
    private static final int VIEW_STATE_LOADING_USUAL = 3;
    private static final int VIEW_STATE_NOMARL = 0;
    private static final int VIEW_STATE_RELOAD = 1;
    /**
     * Built in onActivityCreated and read by every MessageAdapter.getView call. The adapter only
     * exists after a callback, so the options are always built by then.
     */
    DisplayImageOptions imageOptions;
    private PullToRefreshListView mPullRefreshListView;
    private ListView newmainlist;
    /**
     * Null until the first answer that carries a "list" while newsList is empty. It is created
     * together with the list it shows.
     */
    private MessageAdapter messageAdapter;
    /**
     * Scratch text rewritten by every getView call, so it only holds the sentence of the most
     * recently bound row.
     */
    private String objectshort;
    /**
     * Last page asked for. A refresh always sends 1 and sets this back to 1 only when the answer
     * has result "1", so a failed refresh leaves it at its old value.
     */
    private int pageIndex = 1;
    private List<BaseBean> newsList;
    /**
     * Set by each load and copied into the request's constructor parameter. The callbacks read
     * that copy, so a later load cannot change how an earlier answer is applied.
     */
    private boolean isClear = false;
    // True from sending a request until its answer; no next page is asked for meanwhile, nor once
    // the list holds allCount, the server's total from the last answer.
    private boolean isLoading = false;
    /**
     * Stays 0 until the first successful answer. Until then onLoadMore returns early, because a
     * size of 0 is already >= 0.
     */
    private int allCount;
    private RelativeLayout reLayoutReload;
    private RelativeLayout reLayoutLoading;
    private RelativeLayout loadingFooter;
    private boolean showPic = true;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public static FragmentThirdRelatedItem newInstance() {
        return new FragmentThirdRelatedItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_list_news,
                container, false);

        reLayoutReload = (RelativeLayout) rootView
                .findViewById(R.id.reLayoutReload);
        reLayoutLoading = (RelativeLayout) rootView
                .findViewById(R.id.reLayoutLoading);

        mPullRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_refresh_list);
        // Hides the pull indicator. Rows come only from the adapter set in the callback.
        mPullRefreshListView.setShowIndicator(false);
        newmainlist = mPullRefreshListView.getRefreshableView();
        // A fade length of 0 turns off the faded edge at the top and bottom of the list.
        newmainlist.setFadingEdgeLength(0);
        // 添加底部
        loadingFooter = ViewTools.getMoreFooterView(aContext,
                ViewTools.FOOTER_MORE, loadingFooter);
        // The footer is added here, before any adapter is set. Older ListView versions accept
        // footers only before setAdapter.
        newmainlist.addFooterView(loadingFooter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before the first request because onLoadMore and every callback call size() on
        // it.
        newsList = new ArrayList<BaseBean>();
        // One placeholder image covers loading, empty URLs and failures. Images are cached in
        // memory and on disk, and RGB_565 uses two bytes per pixel instead of the four of
        // ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_load_header)
                .showImageForEmptyUri(R.drawable.image_load_header)
                .showImageOnFail(R.drawable.image_load_header).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Tapping the reload layout shows the loading layout first, then refreshes.
        reLayoutReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLayoutLoading.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });

        // The footer can also be tapped to load the next page. It goes through the same isLoading
        // and allCount checks as scrolling.
        loadingFooter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onLoadMore();
            }
        });
        // 给列表设置点击事件
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Rows do nothing when tapped. Each row sets its own listeners on the face picture and
            // the sentence instead.
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        // 触摸时更新上次刷新时间
        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
            // Refreshes the "last updated" label on every touch, so the label is current when a
            // pull begins. Returning false lets the list still get the touch for scrolling and
            // pulling.
            public boolean onTouch(View v, MotionEvent event) {
                // Falls back to "从未刷新" when no refresh time has been stored yet. That text is
                // passed to DateHelper.cntTimeDifference like a stored time.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(
                        aContext, CommonData.SPREFRESHTIME + MYMESSAGE,
                        CommonData.SPREFRESHTIME + MYMESSAGE,
                        "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                return false;
            }
        });
        // 设置刷新和加载更多监听
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    // A pull-down always reloads from page 1.
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        onRefreshData();
                    }
                });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    // Reaching the last row asks for the next page. onLoadMore ignores this while
                    // a request runs or when every item is loaded.
                    public void onLastItemVisible() {
                        onLoadMore();
                    }
                });
        // 设置俩view状态
        setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
        // 请求数据
        onRefreshData();
    }

    /**
     * Reloads from page 1; pageIndex goes back to 1 when the answer replaces the list. Any
     * exception while building the params is printed and no request is sent.
     */
    public void onRefreshData() {
        // Marks this load as a replacement. The request keeps its own copy of the value.
        isClear = true;
        JSONObject params = new JSONObject();
        try {
            // The request always asks for page 1, whatever pageIndex holds.
            params.put("pageindex", 1);
            params.put("pagesize", 20);
            params.put("type", 1);
            params.put("userid",
                    BaseApplication.getLoginUserBean().getUserid());
            // Set only once the params are built, so an exception while building them leaves the
            // flag unchanged.
            isLoading = true;
            new GetDGRelatedService(isClear).execute(
                    CommonRequestUrl.GetActionService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends nothing while a request runs or when the list already holds allCount items. For
     * example, with allCount 45 and 40 items shown, page pageIndex + 1 is sent; with 45 shown,
     * nothing is sent.
     */
    public void onLoadMore() {
        if (isLoading || newsList.size() >= allCount) {
            return;
        }
        // Tells the answer to append rather than replace.
        isClear = false;
        JSONObject params = new JSONObject();
        try {
            // The page is advanced before sending. The callbacks step it back on a null body, a
            // result "2" or "3", a parse error or a failure.
            pageIndex = pageIndex + 1;
            params.put("pageindex", pageIndex);
            params.put("pagesize", 20);
            params.put("type", 1);
            params.put("userid",
                    BaseApplication.getLoginUserBean().getUserid());
            isLoading = true;
            new GetDGRelatedService(isClear).execute(
                    CommonRequestUrl.GetActionService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the four constants change anything; any other value leaves both layouts as they are.
     * The usual-loading state hides the reload layout and leaves the loading layout untouched.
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
            case VIEW_STATE_LOADING_USUAL:
                reLayoutReload.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps the list it is given by reference. The callback passes newsList, so addAll on the
     * field shows up after notifyDataSetChanged with no new adapter.
     */
    public class MessageAdapter extends BaseAdapter {

        private List<BaseBean> list;
        private Context context;

        public MessageAdapter(Context context, List<BaseBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean. Code that needs the bean reads list
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Copied to a final local so the click listeners can look up their row when they are
            // tapped.
            final int currentPosition = position;
            // A null convertView means a new row view plus a holder kept in its tag. A recycled
            // view brings its holder back, so findViewById runs once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the list gives the row its layout params.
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
            // Every item must be an ActionBean for this cast to succeed. The callbacks only add
            // lists parsed with ActionBean.class.
            final ActionBean bean = (ActionBean) list.get(position);
            SpannableStringBuilder ssb = null;
            imageLoader.displayImage(bean.getFacepicurl(),
                    holder.userFacePic, imageOptions);
            holder.tvNickName.setText(bean.getNickname());
            // Keeps characters 5 through 15 of the creation time. A string shorter than 16
            // characters throws StringIndexOutOfBoundsException here.
            holder.tvCreatetime.setText(bean.getCreatetime().substring(5, 16));
            // An action that matches none of the five branches leaves ssb null, and TextView shows
            // null as empty text.
            if (bean.getAction().equals("support")) {/* 赞 */

                // The prefix is seven characters plus a space. So 0 to 7 blackens the whole
                // prefix, and the title starts at 8; when the title is null or empty, only the
                // first five characters are blackened.
                objectshort = "称赞了你的作品 " + bean.getNewstitle();
                ssb = new SpannableStringBuilder(objectshort);
                if (!UtilTools.isNotNullOrEmpty(bean.getNewstitle())) {
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.BLACK), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.BLACK), 0, 7,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (bean.getAction().equals("share")) {/* 分享 */
                // Same layout as the praise branch: seven characters plus a space, blackened as 0
                // to 7 with a title and 0 to 5 without.
                objectshort = "分享了你的作品 " + bean.getNewstitle();
                ssb = new SpannableStringBuilder(objectshort);
                if (!UtilTools.isNotNullOrEmpty(bean.getNewstitle())) {
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.BLACK), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.BLACK), 0, 7,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (bean.getAction().equals("comment")) {/* 评论 */
                // Same layout as the praise branch: seven characters plus a space, blackened as 0
                // to 7 with a title and 0 to 5 without.
                objectshort = "评论了你的作品 " + bean.getNewstitle();
                ssb = new SpannableStringBuilder(objectshort);
                if (!UtilTools.isNotNullOrEmpty(bean.getNewstitle())) {
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.BLACK), 0, 5,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    ssb.setSpan(new ForegroundColorSpan(
                                    Color.BLACK), 0, 7,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

            } else if (bean.getAction().equals("attention")) {/* 关注 */
                // Follow rows carry no title. The span 0 to 3 blackens the three-character verb
                // and leaves the final character in the view's own color.
                objectshort = "关注了 你";
                ssb = new SpannableStringBuilder(objectshort);
                ssb.setSpan(
                        new ForegroundColorSpan(Color.BLACK),
                        0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (bean.getAction().equals("add")) {/* 发布 */
                // The span 0 to 3 covers the three-character verb before the space. The title
                // after it keeps the view's own color.
                objectshort = "发布了 " + bean.getNewstitle();
                ssb = new SpannableStringBuilder(objectshort);
                ssb.setSpan(
                        new ForegroundColorSpan(Color.BLACK),
                        0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            holder.tvObjectshort.setText(ssb);
            // A new listener is set on every bind because views are recycled. It reads the bean by
            // position when tapped, and a null user id does nothing.
            holder.userFacePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((ActionBean) list
                            .get(currentPosition)).getUserid() != null) {
                        JumpTools
                                .JumpToShowUserInfo(
                                        aContext,
                                        ((ActionBean) list
                                                .get(currentPosition))
                                                .getUserid());
                    }
                }
            });
            // Only a row about a work opens it; a follow row has no news id.
            if (bean.getNewsid() != null) {
                holder.tvObjectshort
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Opens the work for the logged-in user's id and this row's news
                                // id.
                                JumpTools
                                        .JumpToShowArticleList(
                                                aContext,
                                                BaseApplication
                                                        .getLoginUserBean()
                                                        .getUserid()
                                                        .toString(),
                                                ((ActionBean) list
                                                        .get(currentPosition))
                                                        .getNewsid());
                            }
                        });

            } else {
                // Clears any listener a recycled view kept from an earlier row that had a news id.
                holder.tvObjectshort.setOnClickListener(null);
            }
            return convertView;
        }

        private class ViewHolder {

            public CircleImageView userFacePic;
            public TextView tvNickName;
            public TextView tvObjectshort;
            public TextView tvCreatetime;
        }
    }

    /**
     * Each load creates a new request, which keeps the isClear it was sent with. All callbacks
     * share pageIndex, newsList and the footer fields of the fragment.
     */
    private class GetDGRelatedService extends BaseRequestPost {

        /**
         * The final parameter is captured by the callback and hides the fragment field of the same
         * name inside it.
         */
        public GetDGRelatedService(final boolean isClear) {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // Hides the reload layout and switches the footer to its loading mode. The
                    // loading layout is left as the caller set it.
                    setLoadViewState(VIEW_STATE_LOADING_USUAL);
                    ViewTools.getMoreFooterView(aContext,
                            ViewTools.FOOTER_LOADING,
                            loadingFooter);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Resets the flag, the pull animation and the footer before parsing, so every
                    // result value and parse error ends in a state that allows another request.
                    isLoading = false;
                    mPullRefreshListView.onRefreshComplete();
                    setLoadViewState(VIEW_STATE_NOMARL);
                    ViewTools.getMoreFooterView(aContext,
                            ViewTools.FOOTER_MORE,
                            loadingFooter);
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Result "1" loads the items. "2" shows the server message and sets
                            // footer mode 4. "3" shows the reload layout when no item is shown.
                            // Any other value changes nothing beyond the states set above.
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                // A refresh empties the list first, so the branch below then
                                // parses a new list and binds a new adapter.
                                if (isClear) {
                                    newsList.clear();
                                    pageIndex = 1;
                                }
                                // An empty list is replaced by the parsed list and bound to a new
                                // adapter, so the field and the adapter share one list. The
                                // refresh time is stored only on this path. Without a "list" key,
                                // the method returns here with nothing new bound, after telling
                                // the adapter, whose list a refresh may have emptied.
                                if (newsList == null
                                        || newsList.size() == 0) {
                                    if (!jsonObject.has("list")) {
                                        if (messageAdapter != null) {
                                            messageAdapter.notifyDataSetChanged();
                                        }
                                        return;
                                    }
                                    // Replaces the field with the parsed list. The adapter built
                                    // next shares this list, which is later appended to by addAll.
                                    newsList = UtilTools.getListFromJSONArray(
                                            jsonObject
                                                    .getJSONArray("list"),
                                            new ActionBean(),
                                            ActionBean.class);
                                    messageAdapter = new MessageAdapter(aContext,
                                            newsList);
                                    newmainlist.setAdapter(messageAdapter);
                                    // Writes the current time as the last refresh time that the
                                    // touch listener shows.
                                    UtilTools.setStringSharedPreferences(aContext,
                                            CommonData.SPREFRESHTIME + MYMESSAGE,
                                            CommonData.SPREFRESHTIME + MYMESSAGE,
                                            DateHelper.getNow());
                                } else {
                                    // A missing "list" key here throws JSONException, which is
                                    // handled by the catch below.
                                    newsList.addAll(UtilTools
                                            .getListFromJSONArray(
                                                    jsonObject
                                                            .getJSONArray("list"),
                                                    new ActionBean(),
                                                    ActionBean.class));
                                }
                                // 加载完毕
                                messageAdapter.notifyDataSetChanged();
                                // A missing "allcount" key throws into the catch. Otherwise the
                                // footer shows more while items remain: with allcount 45 and 40
                                // items it shows more, and with 45 items it shows all loaded.
                                allCount = jsonObject.getInt("allcount");
                                if (allCount > newsList
                                        .size()) {
                                    ViewTools.getMoreFooterView(aContext,
                                            ViewTools.FOOTER_MORE,
                                            loadingFooter);
                                } else {
                                    ViewTools.getMoreFooterView(aContext,
                                            ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                                }
                            } else if (UtilTools.getJSONString(
                                    "result", jsonObject).equals("2")) {
                                // Shows the server's own message, and the footer then reports that
                                // everything is loaded.
                                ViewTools.showShortToast(aContext,
                                        jsonObject.getString("message"));
                                ViewTools.getMoreFooterView(aContext,
                                        ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                                // Only a later page steps back. A refresh sent page 1 and never
                                // moved pageIndex, so it has nothing to undo.
                                if (!isClear && pageIndex > 1) {
                                    pageIndex = pageIndex - 1;
                                }
                            } else if (UtilTools.getJSONString(
                                    "result", jsonObject).equals("3")) {
                                // The reload layout appears only when nothing is shown; otherwise
                                // the current items stay visible.
                                if (newsList.size() == 0) {
                                    setLoadViewState(VIEW_STATE_RELOAD);
                                }
                                ViewTools.showShortToast(aContext,
                                        "服务器错误");
                                if (!isClear && pageIndex > 1) {
                                    pageIndex = pageIndex - 1;
                                }
                            }
                        } else {
                            // A null body also undoes the advance of a later page, so the next
                            // load asks for the same page again.
                            if (!isClear && pageIndex > 1) {
                                pageIndex = pageIndex - 1;
                            }
                        }
                    } catch (Exception e) {
                        // On a later page, a parse error rolls the page back and hides the reload
                        // layout. On a refresh, the reload layout is shown instead.
                        if (!isClear && pageIndex > 1) {
                            // Items are already shown, so the list stays in view and the next load
                            // retries this page.
                            reLayoutReload.setVisibility(View.GONE);
                            pageIndex = pageIndex - 1;
                        } else {
                            // 显示重新加载的页面
                            reLayoutReload.setVisibility(View.VISIBLE);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Clears the flag first so a later pull or scroll can send a new request.
                    isLoading = false;
                    mPullRefreshListView.onRefreshComplete();
                    // Undoes the page advance of a load-more, so retrying asks for the same page.
                    if (!isClear && pageIndex > 1) {
                        pageIndex = pageIndex - 1;
                    }
                    // With items shown, the list stays visible. With none, the reload layout
                    // replaces it.
                    if (newsList.size() > 0) {
                        reLayoutReload.setVisibility(View.GONE);
                        setLoadViewState(VIEW_STATE_NOMARL);
                    } else {
                        reLayoutReload.setVisibility(View.VISIBLE);
                        setLoadViewState(VIEW_STATE_RELOAD);
                    }
                    // The loading layout is hidden in both cases, including the one shown by a tap
                    // on the reload layout.
                    reLayoutLoading.setVisibility(View.GONE);
                    // Puts the footer back in its more mode, so tapping it or scrolling to the end
                    // tries again.
                    ViewTools.getMoreFooterView(aContext,
                            ViewTools.FOOTER_MORE,
                            loadingFooter);
                    ViewTools.showShortToast(aContext, "获取数据失败");
                }
            });
        }
    }

    /**
     * Returns null. The view is built in onCreateView instead.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Left empty. Data loading starts in onActivityCreated.
     */
    @Override
    public void initData() {

    }

    /**
     * Left empty. Layout visibility is handled by setLoadViewState.
     */
    @Override
    protected void initViewVisible() {

    }

    /**
     * Left empty. Requests go through onRefreshData and onLoadMore.
     */
    @Override
    protected void LoadData() {

    }

}
