/*
 * Shows a paged, pull-to-refresh list of users and lets a logged-in user follow or unfollow each
 * one. The list holds either the fans of the user whose id comes in the intent or, when an article
 * id is given, the users returned for that article. onRefreshData and onLoadMore build requests of
 * eight rows and run them through GetAttentionMeList, whose callback replaces or extends fansList,
 * binds FansAdapter and sets the footer to more or all-loaded by comparing allcount with the rows
 * held. pageIndex and fansList are shared between the activity and every request callback, and a
 * failed page request steps pageIndex back. FansAdapter draws each row with avatar, counts, a
 * picture grid from PicAdapter and a button that posts to the add or remove attention service.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.AttentionBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.DgTools;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * initData, initView, initViewVisible and LoadData override BaseActivity hooks, and BaseActivity
 * decides when they run; onCreate below uses views that only initView assigns, so they must be set
 * by the time super.onCreate returns.
 */
public class FansActivity extends BaseActivity {

    private PullToRefreshListView mPullRefreshListView;
    private ListView myFansList;
    private FansAdapter fansAdapter;
    private RelativeLayout loadingFooter;
    /**
     * Rows currently shown. It starts empty in initData. It is replaced by a new list whenever it
     * is empty when an answer arrives, and grown with addAll otherwise; the adapter bound in
     * onSuccess holds this same list object, so addAll plus notifyDataSetChanged is enough to show
     * new rows.
     */
    private List<BaseBean> fansList;
    /**
     * Suffix added to CommonData.SPREFRESHTIME to form both the preference file name and the key
     * under which the last refresh time is saved and read back.
     */
    private final String store = "store";
    /**
     * One-based page last requested. onRefreshData resets it to 1, onLoadMore raises it before
     * asking, and a failed or null answer lowers it again when above 1.
     */
    private int pageIndex = 1;
    /**
     * Set just before each request and passed to that request's constructor; callbacks use the
     * value given to their own request, not this field.
     */
    private boolean isClear = false;
    /**
     * Sent as otherid when no article id is present; null if the intent lacks the extra.
     */
    String userid = null;
    private Button btnLeft;
    private RelativeLayout reLayoutReload;
    private RelativeLayout reLayoutLoading;
    private TextView tvCenterTitle;
    private RelativeLayout rl3;
    /**
     * Stays null unless the intent carries INTENT_ARTICLE_ID; a non-null value changes both the
     * title in LoadData and which service and parameter each page request uses.
     */
    private String articleId = null;

    /**
     * 结合BaseActivity中的onKeyDown使用
     *
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When UtilTools.isAppStart reports MainTabActivity as started, the back key only finishes
        // this screen; otherwise JumpTools.JumpToMain runs before finishing, the same rule as the
        // btnLeft click.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (UtilTools.isAppStart(aContext, MainTabActivity.class.getName())) {
                aContext.finish();
            } else {
                JumpTools.JumpToMain(aContext);
                aContext.finish();
            }
        }
        // Reached for every key, back included, so BaseActivity still applies its own key handling
        // after finish has been requested.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the title from articleId, which initData reads from the intent, and hides rl3.
        LoadData();
        // Binds an adapter over the still-empty fansList so the list exists before the first
        // answer; this adapter is not stored in fansAdapter, and the first successful page
        // installs a new one.
        myFansList.setAdapter(new FansAdapter(aContext, fansList, mInflater));
        // The footer is also a load-more button through its click listener below, and request
        // callbacks switch it between loading, more and all-loaded.
        myFansList.addFooterView(loadingFooter);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UtilTools.isAppStart(aContext, MainTabActivity.class.getName())) {
                    aContext.finish();
                } else {
                    JumpTools.JumpToMain(aContext);
                    aContext.finish();
                }
            }
        });

        reLayoutReload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the loading overlay before retrying page 1; the success and failure
                // handlers hide it again.
                reLayoutLoading.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });

        // 更新
        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on each touch so the pull header shows time since the last saved refresh;
                // onSuccess saves a new time only when it installs a fresh list, and the default
                // text shows until then.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + store, CommonData.SPREFRESHTIME + store, "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                // Returning false leaves the touch unconsumed, so the pull-to-refresh view still
                // receives and handles the gesture.
                return false;
            }
        });
        // A finished pull restarts at page 1; onRefreshComplete in either request callback ends
        // the pull animation.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefreshData();
            }
        });

        // 加载更多
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Fires when the last row scrolls into view, the automatic route to the next page;
                // the footer click below is the manual one.
                onLoadMore();
            }
        });

        loadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadMore();
            }
        });
        // First request for page 1; onResume also calls onRefreshData.
        onRefreshData();
    }

    @Override
    protected void initData() {
        // Source of otherid for fans mode; the article id, when present, takes priority in every
        // request.
        userid = aContext.getIntent().getStringExtra(CommonData.INTENT_USER_ID);
        if (aContext.getIntent().hasExtra(CommonData.INTENT_ARTICLE_ID)) {
            articleId = aContext.getIntent().getStringExtra(CommonData.INTENT_ARTICLE_ID);
        }
        // Must be non-null before onCreate binds its first adapter and before any callback calls
        // clear or size on it.
        fansList = new ArrayList<BaseBean>();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fansormyattention);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        reLayoutReload = (RelativeLayout) findViewById(R.id.reLayoutReload);
        reLayoutLoading = (RelativeLayout) findViewById(R.id.reLayoutLoading);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setShowIndicator(false);
        // The inner ListView takes the adapter and footer; the wrapper view handles the pull and
        // last-item events.
        myFansList = mPullRefreshListView.getRefreshableView();
        // loadingFooter is still null here, so the returned view is kept; later calls pass this
        // same view with FOOTER_LOADING, FOOTER_MORE or FOOTER_ALL_LOADED and discard the return
        // value.
        loadingFooter = ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
    }

    // 刷新
    public void onRefreshData() {
        // Page 1 plus a clear flag make the answer replace all rows instead of being appended.
        isClear = true;
        pageIndex = 1;
        JSONObject params = new JSONObject();
        try {
            params.put("pageindex", pageIndex);
            // Page size is fixed at 8 here and in onLoadMore; the answer's allcount is compared
            // with the rows held to decide whether more pages remain.
            params.put("pagesize", 8);
            // With an article id the request goes to GetUserListService carrying newsid; otherwise
            // to GetAttentionMeListService carrying otherid set to userid.
            if (articleId != null) {
                params.put("newsid", articleId);
                new GetAttentionMeList(isClear).execute(CommonRequestUrl.GetUserListService, params);
            } else {
                params.put("otherid", userid);
                new GetAttentionMeList(isClear).execute(CommonRequestUrl.GetAttentionMeListService, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 every time the activity resumes, including the first resume right after
        // onCreate, which has already started its own page-1 request.
        onRefreshData();
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        isClear = false;
        JSONObject params = new JSONObject();
        try {
            // Raised before the request so the callbacks can roll it back: after two pages it goes
            // from 2 to 3 here, and a failure puts it back to 2, so the next call asks for page 3
            // again.
            pageIndex++;
            params.put("pageindex", pageIndex);
            params.put("pagesize", 8);
            if (articleId != null) {
                params.put("newsid", articleId);
                new GetAttentionMeList(isClear).execute(CommonRequestUrl.GetUserListService, params);
            } else {
                params.put("otherid", userid);
                new GetAttentionMeList(isClear).execute(CommonRequestUrl.GetAttentionMeListService, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViewVisible() {
        btnLeft.setVisibility(View.VISIBLE);
        tvCenterTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void LoadData() {
        // Article mode and fans mode get different titles; the choice only depends on whether
        // articleId is null.
        if (articleId != null) {
            tvCenterTitle.setText("点赞的人");
        } else {
            tvCenterTitle.setText("粉丝");
        }
        rl3.setVisibility(View.GONE);
    }

    /**
     * 关注
     */
    private class GetAttentionMeList extends BaseRequestPost {

        /**
         * The isClear parameter is captured by the callback below and shadows the field of the
         * same name.
         */
        public GetAttentionMeList(final boolean isClear) {
            // Posts through the activity's mHttpUtils; the caller supplies the service URL and
            // JSON parameters to execute.
            super(mHttpUtils, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    reLayoutReload.setVisibility(View.GONE);
                    // The footer shows its loading state while the page request runs; onSuccess
                    // and onFailure both set it back.
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING, loadingFooter);

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Ends the pull animation on every answer, whatever its result code.
                    mPullRefreshListView.onRefreshComplete();
                    reLayoutLoading.setVisibility(View.GONE);
                    // Reset to more first; with result 1 it is then set from allcount, and with
                    // result 2 to all-loaded.
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                    try {
                        if (responseInfo != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                // isClear, kept by each request, is true only for requests
                                // started by onRefreshData.
                                // Clearing here rather than when the request starts keeps the old
                                // rows on screen until a good answer arrives.
                                if (isClear) {
                                    fansList.clear();
                                }
                                // No rows, whether after the clear or because earlier pages were
                                // empty, takes the replace path: a new list parsed from the list
                                // array, a new adapter bound to it and the refresh time saved.
                                // Otherwise the parsed rows are appended to the list fansAdapter
                                // already holds.
                                if (fansList == null || fansList.size() == 0) {
                                    fansList = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new AttentionBean(), AttentionBean.class);
                                    fansAdapter = new FansAdapter(aContext, fansList, mInflater);
                                    myFansList.setAdapter(fansAdapter);
                                    UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + store, CommonData.SPREFRESHTIME + store, DateHelper.getNow());
                                } else {
                                    fansList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new AttentionBean(), AttentionBean.class));
                                }

                                fansAdapter.notifyDataSetChanged();

                                // With allcount 20 and eight rows a page, 8 and 16 rows keep the
                                // footer at more, and the third page bringing the total to 20 sets
                                // all-loaded; any allcount at or below the rows held stops at
                                // all-loaded.
                                if (jsonObject.getInt("allcount") > fansList.size()) {
                                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                                } else {
                                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                                }
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                // Result 2 shows the server's message and marks the list
                                // all-loaded; other codes change nothing beyond the resets above.
                                ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                                ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED, loadingFooter);
                            }

                        } else {
                            // A null answer rolls back the page number the same way a failure
                            // does, so the next load asks for the same page again.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mPullRefreshListView.onRefreshComplete();
                    // Undoes the raise from onLoadMore; a failed refresh leaves pageIndex at 1.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }

                    // The reload panel appears only when at most one row is held, e.g. a failed
                    // first load with zero rows; with two or more rows the old list stays on
                    // screen without it.
                    if (fansList.size() > 1) {
                        reLayoutReload.setVisibility(View.GONE);
                    } else {
                        reLayoutReload.setVisibility(View.VISIBLE);
                    }
                    reLayoutLoading.setVisibility(View.GONE);
                    // Footer returns to more; clicking it calls onLoadMore, which asks again for
                    // the page that just failed.
                    ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
                }
            });
        }

    }

    // 粉丝列表适配器，可关注或取消关注
    class FansAdapter extends BaseAdapter {

        /**
         * One shared loader instance serves both avatars and grid thumbnails.
         */
        protected ImageLoader imageLoader = ImageLoader.getInstance();
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
        /**
         * optionsheader is for avatars, drawn rounded with radius 10; options640x340 is for
         * PicAdapter thumbnails. Each uses one placeholder for loading, empty URI and failure, and
         * caches in memory and on disc.
         */
        DisplayImageOptions options640x340, optionsheader;

        /**
         * Called from the constructor, so both option sets exist before any getView call.
         */
        private void initData() {
            optionsheader = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load_header).showImageForEmptyUri(R.drawable.image_load_header).showImageOnFail(R.drawable.image_load_header).cacheInMemory(true).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(10)).build();
            options640x340 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load_tran_640x640).showImageForEmptyUri(R.drawable.image_load_tran_640x640).showImageOnFail(R.drawable.image_load_tran_640x640).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
        }

        /**
         * Cached child views of one row, stored as the row view's tag so a recycled view skips the
         * findViewById calls.
         */
        private class ViewHolder {
            ImageView itemImageView = null;
            TextView itemTextView = null;
            TextView itemButton = null;
            TextView tvFansNum = null;
            TextView tvNewsNum = null;
            GridViewInScroll gvContent = null;
        }

        private Activity context;
        private LayoutInflater mInflater;
        private List<BaseBean> list;

        /**
         * Keeps the given list by reference: rows added to it appear after notifyDataSetChanged,
         * while a replaced fansList in the activity needs a new adapter, which onSuccess creates.
         */
        public FansAdapter(Activity context, List<BaseBean> list, LayoutInflater mInflater) {
            initData();
            this.context = context;
            this.list = list;
            this.mInflater = mInflater;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows, so the list never asks getView for a row
            // then.
            return list != null && list.size() > 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and looks up child views only for a new row view; a recycled one brings its
            // holder in the tag, so every field below must be set for each position or another
            // row's data would remain.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_fans_list, null, false);
                holder.itemImageView = (ImageView) convertView.findViewById(R.id.userFacePic);
                holder.itemTextView = (TextView) convertView.findViewById(R.id.userName);
                holder.itemButton = (TextView) convertView.findViewById(R.id.attentionbtn);
                holder.tvFansNum = (TextView) convertView.findViewById(R.id.tvFansNum);
                holder.tvNewsNum = (TextView) convertView.findViewById(R.id.tvNewsNum);
                holder.gvContent = (GridViewInScroll) convertView.findViewById(R.id.gvContent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Repeats getCount's check; with a null or empty list the view is returned untouched.
            if (list != null && list.size() > 0) {
                AttentionBean attentionBean = (AttentionBean) list.get(position);
                imageLoader.displayImage(attentionBean.getFacepicurl(), holder.itemImageView, optionsheader, animateFirstListener);
                holder.itemTextView.setText(attentionBean.getNickname());
                holder.tvFansNum.setText(attentionBean.getAttentionnum() + "粉丝");
                holder.tvNewsNum.setText(attentionBean.getNewsnum() + "幅(组)作品");
                // A new PicAdapter is made on every bind, so the grid always shows this row's bean
                // even in a reused view.
                PicAdapter adapter = new PicAdapter(attentionBean);
                holder.gvContent.setAdapter(adapter);

                String isAttention = attentionBean.getIsattention();
                ViewHolder clickHolder = holder;
                holder.itemButton.setClickable(false);
                // Only an isattention value of exactly "1" counts as followed; any other value,
                // null included, shows the follow label.
                if ("1".equals(isAttention)) {
                    holder.itemButton.setText("取消关注");
                } else {
                    holder.itemButton.setText("关注");
                }

                // A new listener per bind captures this row's bean, holder and position, so a
                // click acts on whatever row was last bound to this view.
                holder.itemButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Only a logged-in user can follow; the else branch below handles guests.
                        if (UtilTools.isLogin()) {
                            String userid = attentionBean.getUserid();
                            // Assumes every row carries a userid, since equals is called on it;
                            // following oneself is refused with a toast and no request is sent.
                            if (userid.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
                                ViewTools.showShortToast(context, "请不要关注自己");
                            } else {
                                // Both services receive the same body: userid is the logged-in
                                // user and toid the row's user.
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("userid", BaseApplication.getLoginUserBean().getUserid().toString());
                                    params.put("toid", userid);
                                    // Whether this click removes or adds a follow depends on the
                                    // button's current label, not on the bean. Success handlers
                                    // therefore update both the label and the bean so the next
                                    // click picks the opposite action, and redraw the rows from
                                    // the beans in case this row's view was reused meanwhile.
                                    if (clickHolder.itemButton.getText() != null && "取消关注".equals(clickHolder.itemButton.getText())) {
                                        try {
                                            // Removal posts to RemoveAttentionService through a
                                            // new HttpUtils, not the activity's mHttpUtils.
                                            new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
                                                private ProgressDialog progressDialog;

                                                @Override
                                                public void onStart() {
                                                    super.onStart();
                                                    // Each request keeps its own progressDialog: its
                                                    // onStart sets it, and its success and failure
                                                    // handlers dismiss it.
                                                    progressDialog = ViewTools.showLoading(context, "正在执行操作...");
                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    progressDialog.dismiss();
                                                    if (responseInfo != null) {
                                                        JSONObject jsonObject;
                                                        try {
                                                            jsonObject = new JSONObject(responseInfo.result);
                                                            // Result 1 flips label and bean to not followed; 2
                                                            // shows the server message and 3 a server-error
                                                            // toast, both leaving the row as it was; other codes
                                                            // do nothing.
                                                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                                                clickHolder.itemButton.setText("关注");
                                                                ((AttentionBean) list.get(position)).setIsattention("0");
                                                                notifyDataSetChanged();
                                                                ViewTools.showShortToast(context, "取消关注成功！");
                                                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                                                ViewTools.showShortToast(context, jsonObject.getString("message"));
                                                            } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                                                ViewTools.showShortToast(context, "服务器错误！");
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException error, String msg) {
                                                    // A network failure leaves both the bean and the
                                                    // label unchanged.
                                                    progressDialog.dismiss();
                                                    ViewTools.showShortToast(context, "网络错误！");
                                                }
                                            }).execute(CommonRequestUrl.RemoveAttentionService, params);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Any label other than the unfollow text takes the add
                                        // path to AddAttentionService.
                                        new BaseRequestPost(new HttpUtils(), new RequestCallBack<String>() {
                                            private ProgressDialog progressDialog;

                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                progressDialog = ViewTools.showLoading(context, "正在执行操作...");
                                            }

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                progressDialog.dismiss();
                                                if (responseInfo != null) {
                                                    JSONObject jsonObject;
                                                    try {
                                                        jsonObject = new JSONObject(responseInfo.result);
                                                        if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                                            // A successful follow also calls DgTools.AddAction
                                                            // with the followed user's id and "attention" before
                                                            // the row flips to followed.
                                                            DgTools.AddAction(context, "", userid, "attention");
                                                            clickHolder.itemButton.setText("取消关注");
                                                            ((AttentionBean) list.get(position)).setIsattention("1");
                                                            notifyDataSetChanged();
                                                            ViewTools.showShortToast(context, "关注成功！");
                                                        } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                                            ViewTools.showShortToast(context, jsonObject.getString("message"));
                                                        } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                                            ViewTools.showShortToast(context, "服务器错误！");
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                progressDialog.dismiss();
                                                ViewTools.showShortToast(context, "网络错误！");
                                            }
                                        }).execute(CommonRequestUrl.AddAttentionService, params);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Guests get a confirm dialog: the positive button opens login, and
                            // the negative one only closes the dialog.
                            ViewTools.showConfirm(aContext, "", "登录后才能关注", "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    JumpTools.JumpToUserLogin(aContext);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            });
                        }
                    }
                });

                // The row-click listener reads the bean from the list at click time, so it opens
                // the user held at that position when tapped.
                final int currentPosition = position;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpTools.JumpToShowUserInfo(context, ((AttentionBean) list.get(currentPosition)).getUserid().toString());
                    }
                });
            }
            return convertView;
        }

        /**
         * Grid of one user's work thumbnails; a tap opens the details for the matching id.
         */
        private class PicAdapter extends BaseAdapter {
            public PicAdapter(AttentionBean attentionBean) {
                this.attentionBean = attentionBean;
                // listpic and listids come from UtilTools.getListUrls over newspicurl and newsid,
                // each passed through NStringTools.GetResultString with "". Thumbnail i pairs with
                // id i, so a tap needs listids to be at least as long as listpic.
                listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
                listids = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewsid(), ""));
            }

            List<String> listpic;
            List<String> listids;
            AttentionBean attentionBean;

            @Override
            public int getCount() {
                // Parses newspicurl again on each call instead of using listpic; the counts agree
                // with getView as long as the bean's value does not change.
                List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
                return listpic != null ? listpic.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(attentionBean.getNewspicurl(), ""));
                return listpic.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Inflates a new view for every cell; convertView is not reused.
                View view = mInflater.inflate(R.layout.item_fans_list_pic, null, false);
                ImageView ivPic = (ImageView) view.findViewById(R.id.ivPic);
                // Each thumbnail is a centered square a fifth of the display width; on a display
                // 1080 pixels wide that is 216 by 216.
                int width = context.getWindowManager().getDefaultDisplay().getWidth() / 5;
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, width);
                lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivPic.setLayoutParams(lparams);

                imageLoader.displayImage(listpic.get(position), ivPic, options640x340, animateFirstListener);
                ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the id at the same index as the tapped thumbnail.
                        JumpTools.JumpToDetailPics(context, listids.get(position));
                    }
                });
                return view;
            }
        }
    }
}
