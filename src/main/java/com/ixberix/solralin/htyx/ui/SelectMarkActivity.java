/*
 * Lets the user pick one or more topics, one or two categories and up to ten free tags for a post,
 * then publishes it. onCreate loads the three choice lists from the server. Each list's adapter
 * seeds a Boolean selection list that runs parallel to its data by index, and the click handlers
 * keep those lists up to date. The done button uploads the pictures from the Intent one at a time.
 * It then submits the post as a new entry or, when a news id was passed in, as an update, and may
 * share it to Sina Weibo. One dialog shows progress for both phases, and its cancel button cancels
 * whichever request mHttpHandler holds at that moment.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.HttpHandler;
import com.solralin.xutils.http.RequestParams;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.http.client.HttpRequest;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.bean.HUploadActionBean;
import com.ixberix.solralin.bean.HUploadPicBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.CommonStaticData;
import com.ixberix.solralin.tools.LocationHelper;
import com.ixberix.solralin.tools.PictureUtil;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.solralin.view.UploadDialog;
import com.ixberix.htyx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择标签页面
 */
public class SelectMarkActivity extends BaseActivity {

    @ViewInject(R.id.btnLeft)
    private Button btnLeft;

    @ViewInject(R.id.tvCenterTitle)
    private TextView tvCenterTitle;

    @ViewInject(R.id.tvSearchMark)
    private TextView tvSearchMark;

    /**
     * Checking this box starts Weibo authorization, and the auth callbacks set the box back to the
     * auth outcome; after a successful submission its state decides whether the post is shared.
     */
    @ViewInject(R.id.cboxSinaWeibo)
    private CheckBox cboxSinaWeibo;

    /**
     * When checked, each picture path is run through PictureUtil.bitmapToString and the returned
     * string is uploaded as the file path; when unchecked, the stored path is uploaded directly.
     */
    @ViewInject(R.id.cboxYuantu)
    private CheckBox cboxYuantu;

    @ViewInject(R.id.gridViewHotMark)
    private GridViewInScroll gridViewHotMark;

    @ViewInject(R.id.gridViewSelected)
    private GridViewInScroll gridViewSelected;

    @ViewInject(R.id.gridViewTopic)
    private GridViewInScroll gridViewTopic;

    @ViewInject(R.id.gridViewClass)
    private GridViewInScroll gridViewClass;

    @ViewInject(R.id.btnRightText)
    private Button btnRightText;

    /**
     * Supplies the title, summary and picsummary sent with the post; it is read from the Intent
     * extras in initData.
     */
    HUploadActionBean uploadActionBean;

    /**
     * A topic whose id equals this value is preselected by HMarkTopicAdapter; null means no match,
     * so the first topic is preselected instead.
     */
    String topicID;

    /**
     * Stays null unless the Intent carries INTENT_NEWS_ID; a non-null value makes addNewsToServer
     * call the update service instead of the add service.
     */
    String newsId;

    /**
     * Shown in phase 1 while pictures upload and in phase 2 while the post is submitted; every
     * failure path dismisses it.
     */
    private UploadDialog uploadDialog;

    /**
     * One flag per entry of zhuantilist, matched by index; HMarkTopicAdapter.initData appends the
     * entries, so they line up only when that adapter is built once.
     */
    private List<Boolean> zhunatiSelectList = new ArrayList<Boolean>();

    /**
     * Free tags picked from the hot grid or the search screen, capped at 10 and kept free of
     * duplicate getId values; they are all sent with the post.
     */
    private List<BaseBean> listSelect = new ArrayList<BaseBean>();

    /**
     * One flag per entry of listClass, matched by index; the click handler in HMarkOtherAdapter
     * lets at most two be true.
     */
    private List<Boolean> classSelectList = new ArrayList<Boolean>();

    List<BaseBean> remenlist, zhuantilist, listClass;
    HMarkTopicAdapter markTopicAdapter;
    HMarkOtherAdapter otherAdapter;

    /**
     * Pictures to publish, taken from the Intent; after each upload succeeds, that entry's url is
     * replaced by the server path wrapped as {$}path{$}.
     */
    List<BaseBean> listUploadpic = new ArrayList<BaseBean>();

    /**
     * Request code for UploadSearchActivity, matched again in onActivityResult.
     */
    public static final int requestCode = 0;

    /**
     * Receives the progress bundles posted from onLoading and passes current and total to
     * uploadDialog.refreshUI.
     */
    private Handler mUploadHandler;

    /**
     * Holds the request most recently started, whether a picture upload or the final submission,
     * so the dialog's cancel targets the step now running.
     */
    private HttpHandler mHttpHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the hot tags, categories and topics with typeid "0"; the grids and their
        // selection lists are filled only when that response arrives.
        LoadData();
        // Only checking the box starts authorization; unchecking does nothing. The auth callbacks
        // call setChecked, so a failed or cancelled auth unticks the box and fires this listener
        // again with false.
        cboxSinaWeibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    authWeibo();
                }
            }
        });

        btnRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both loops scan every flag without breaking early; any single true flag is
                // enough to pass.
                boolean ishasZhuanti = false;
                boolean ishasClass = false;
                for (int i = 0; i < zhunatiSelectList.size(); i++) {
                    if (zhunatiSelectList.get(i)) {
                        ishasZhuanti = true;
                    }
                }
                for (int i = 0; i < classSelectList.size(); i++) {
                    if (classSelectList.get(i)) {
                        ishasClass = true;
                    }
                }
                if (!ishasZhuanti) {
                    ViewTools.showShortToast(aContext, "请选择一个专题");
                } else if (!ishasClass) {
                    ViewTools.showShortToast(aContext, "请选择一个分类");
                } else {
                    // Upload starts at index 0. Each success calls upLoadFile for the next
                    // picture, and the last success submits the post.
                    upLoadFile(0);
                }

            }
        });

        tvSearchMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen returns a chosen HNewsClassBean, which onActivityResult adds
                // to listSelect.
                Intent intent = new Intent(aContext, UploadSearchActivity.class);
                startActivityForResult(intent, requestCode);
            }
        });

        uploadDialog = new UploadDialog(aContext, new UploadDialog.OnDialogCancelListener() {

            @Override
            public void onClick(View view) {
                // Cancels only the request that mHttpHandler points to at the moment of the click.
                mHttpHandler.cancel();
            }
        });
        // Created on the thread running onCreate, so handleMessage runs there and may touch the
        // dialog's views.
        mUploadHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                Bundle b = msg.getData();
                long current = b.getLong("current");
                long total = b.getLong("total");
                uploadDialog.refreshUI(current, total);
            }
        };

        cboxSinaWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        cboxYuantu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out of the search screen, are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SelectMarkActivity.requestCode:
                    BaseBean bean = (HNewsClassBean) data.getSerializableExtra("newsclassbean");
                    // Uses the same ten-tag limit as the hot-tag click handler, so both ways of
                    // adding a tag stop at the same count.
                    if (listSelect.size() == 10) {
                        ViewTools.showShortToast(aContext, "标签已添了10个了");
                    } else {
                        boolean flag = true;
                        // A tag counts as a duplicate when its getId equals that of one already in
                        // listSelect.
                        for (int i = 0; i < listSelect.size(); i++) {
                            if (((HNewsClassBean) listSelect.get(i)).getId().equals(((HNewsClassBean) bean).getId())) {
                                flag = false;
                            }
                        }

                        if (flag) {
                            listSelect.add(bean);
                            // A fresh adapter is set after every change, so the selected grid
                            // redraws from the current list.
                            gridViewSelected.setAdapter(new HMarkSelectAdapter(aContext, listSelect));
                        } else {
                            ViewTools.showShortToast(aContext, "请不要重复添加标签");
                        }
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.btnLeft)
    public void onClick(View v) {
        // Closes the screen without a result.
        finish();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_mark);
    }

    @Override
    protected void initData() {
        // All extras are read from the starting Intent; listUploadpic is replaced by the passed
        // list, which upLoadFile needs to hold at least one picture.
        uploadActionBean = (HUploadActionBean) getIntent().getSerializableExtra("INTENT_UPLOAD_ACTION");
        topicID = getIntent().getStringExtra("INTENT_TOPIC_ID");
        listUploadpic = (List<BaseBean>) getIntent().getSerializableExtra("INTENT_LISTUPLOADPIC");
        // Without the extra, newsId stays null, which marks a new post rather than an update.
        if (getIntent().hasExtra("INTENT_NEWS_ID")) {
            newsId = getIntent().getStringExtra("INTENT_NEWS_ID");
        }
    }

    @Override
    protected void initViewVisible() {
        btnLeft.setVisibility(View.VISIBLE);
        btnRightText.setVisibility(View.VISIBLE);
        tvCenterTitle.setText("选择标签");
        btnRightText.setText("完成");
    }

    @Override
    protected void LoadData() {
        // typeid "0" is the only value this screen requests.
        onRefreshData("0");
    }

    /**
     * Builds the JSON body {"typeid": typeid} and posts it to the category service; a failure
     * while building the body is only printed, and nothing is sent.
     */
    private void onRefreshData(String typeid) {
        JSONObject params = new JSONObject();
        try {
            params.put("typeid", typeid);
            new GetNewsclassService(typeid).execute(CommonRequestUrl.GetNewsclassService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分类返回
     */
    private class GetNewsclassService extends BaseRequestPost {

        /**
         * The constructor passes only the shared HTTP client and this callback to BaseRequestPost;
         * the request body travels through execute.
         */
        public GetNewsclassService(String typeid) {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // A result of "1" fills all three grids, "2" shows the server's
                            // message and "3" shows a server-error toast; any other value changes
                            // nothing.
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {

                                // Hot tags show in a grid whose taps add to listSelect.
                                remenlist = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("remenlist"), new HNewsClassBean(),
                                        HNewsClassBean.class);
                                HMarkAdapter markAdapter = new HMarkAdapter(aContext, remenlist);
                                gridViewHotMark.setAdapter(markAdapter);

                                listClass = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new HNewsClassBean(),
                                        HNewsClassBean.class);
                                // Building this adapter appends one flag per category to
                                // classSelectList, with only the first set to true.
                                otherAdapter = new HMarkOtherAdapter(aContext, listClass, 0);
                                gridViewClass.setAdapter(otherAdapter);


                                // A missing remenlist, list or zhuantilist array throws, so the
                                // catch below shows the load-failed toast, and grids set before
                                // the throw stay filled.
                                zhuantilist = UtilTools.getListFromJSONArray(jsonObject.getJSONArray("zhuantilist"), new HNewsClassBean(),
                                        HNewsClassBean.class);
                                // Building this adapter appends one flag per topic to
                                // zhunatiSelectList, preselecting the topic that matches topicID,
                                // or else the first one.
                                markTopicAdapter = new HMarkTopicAdapter(aContext, zhuantilist, 0);
                                gridViewTopic.setAdapter(markTopicAdapter);

                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject));
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                ViewTools.showShortToast(aContext, "服务器错误");
                            }
                        }
                    } catch (Exception e) {
                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network failure: only a toast, with no retry.
                    ViewTools.showShortToast(aContext, "获取数据失败");
                }
            });
        }
    }

    /**
     * 选择标签适配器
     */
    private class HMarkAdapter extends BaseAdapter {
        /**
         * Shows hot tags; a tap adds that tag to listSelect, subject to the ten-tag cap and the
         * duplicate check.
         */
        private List<BaseBean> list;
        private Activity mContext;

        public HMarkAdapter(Activity context, List<BaseBean> list) {
            this.mContext = context;
            this.list = list;
            initData();
        }

        private void initData() {

        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses its holder from the view tag; otherwise the row is inflated
            // and the holder is stored as its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mContext.getLayoutInflater().inflate(R.layout.item_select_mark, null, false);
                holder.tvMarkName = (TextView) view.findViewById(R.id.tvMarkName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (list != null && list.size() > 0) {
                HNewsClassBean bean = (HNewsClassBean) list.get(i);
                holder.tvMarkName.setText(bean.getNewsclassname());
                // A new listener is set on every bind, so a recycled row always acts on the bean
                // now shown in it.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The count is checked before the duplicate test, so at ten tags even a
                        // duplicate gets the limit message.
                        if (listSelect.size() == 10) {
                            ViewTools.showShortToast(aContext, "标签已添了10个了");
                        } else {
                            boolean flag = true;
                            for (int i = 0; i < listSelect.size(); i++) {
                                if (((HNewsClassBean) listSelect.get(i)).getId().equals(bean.getId())) {
                                    flag = false;
                                }
                            }
                            if (flag) {
                                listSelect.add(bean);
                                gridViewSelected.setAdapter(new HMarkSelectAdapter(aContext, listSelect));
                            } else {
                                ViewTools.showShortToast(aContext, "请不要重复添加标签");
                            }
                        }
                    }
                });
            }

            return view;
        }

        private class ViewHolder {
            private TextView tvMarkName;
        }
    }

    /**
     * 选择标签适配器
     */
    private class HMarkTopicAdapter extends BaseAdapter {
        /**
         * Topic grid; the selection state lives in zhunatiSelectList, not in the adapter, and any
         * number of topics may be selected.
         */
        private List<BaseBean> list;
        private Activity mContext;
        private int current; //当前位置

        public HMarkTopicAdapter(Activity context, List<BaseBean> list, int i) {
            this.mContext = context;
            this.list = list;
            this.current = i;
            initData();
        }

        /**
         * Appends one flag per topic. Example: ids [7, 9, 4] with topicID "9" gives [false, true,
         * false]; with topicID null or "5" no id matches, so the result is [true, false, false].
         * Every matching id is set.
         */
        private void initData() {
            boolean flag = false;
            for (int i = 0; i < list.size(); i++) {
                if (topicID != null && ((HNewsClassBean) list.get(i)).getId().equals(topicID)) {
                    zhunatiSelectList.add(true);
                    flag = true;
                } else {
                    zhunatiSelectList.add(false);
                }
            }
            // 未匹配到指定专题时默认选中第一个
            if (!flag && !zhunatiSelectList.isEmpty()) {
                zhunatiSelectList.set(0, true);
            }

        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Each bind inflates a new row without recycling, so the holder captured by the click
            // listener belongs to this row.
            final ViewHolder holder = new ViewHolder();
            view = mContext.getLayoutInflater().inflate(R.layout.item_select_mark_topic, null, false);
            holder.tvMarkName = (TextView) view.findViewById(R.id.tvMarkName);
            holder.ivHot = (ImageView) view.findViewById(R.id.ivHot);
            view.setTag(holder);
            if (list != null && list.size() > 0) {
                final HNewsClassBean bean = (HNewsClassBean) list.get(position);

                // Selected topics use the green shape with white text; unselected ones use the
                // gray shape with the upload_mark_select color.
                if (zhunatiSelectList.get(position)) {
                    holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_user_green);
                    holder.tvMarkName.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_gray);
                    holder.tvMarkName.setTextColor(getResources().getColor(R.color.upload_mark_select));
                }

                // Only the value "1" shows the hot badge; getIshot must not be null here.
                if (bean.getIshot().equals("1")) {
                    holder.ivHot.setVisibility(View.VISIBLE);
                } else {
                    holder.ivHot.setVisibility(View.GONE);
                }

                holder.tvMarkName.setText(bean.getNewsclassname());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles this topic with no upper limit; deselecting every topic is
                        // allowed, and the done button then refuses to upload.
                        if (zhunatiSelectList.get(position)) {
                            zhunatiSelectList.set(position, false);
                            holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_gray);
                            holder.tvMarkName.setTextColor(getResources().getColor(R.color.upload_mark_select));
                        } else {
                            zhunatiSelectList.set(position, true);
                            holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_user_green);
                            holder.tvMarkName.setTextColor(getResources().getColor(R.color.white));
                        }
                        // The adapter is rebuilt from zhunatiSelectList, so every row's colors
                        // come from the flags.
                        markTopicAdapter.notifyDataSetChanged();

                    }
                });
            }
            return view;
        }

        private class ViewHolder {
            private TextView tvMarkName;
            private ImageView ivHot;
        }
    }

    /**
     * 选择标签适配器
     */
    private class HMarkOtherAdapter extends BaseAdapter {
        /**
         * Category grid sharing the topic row layout; selection lives in classSelectList, and the
         * click handler allows at most two categories.
         */
        private List<BaseBean> list;
        private Activity mContext;
        private int current; //当前位置

        public HMarkOtherAdapter(Activity context, List<BaseBean> list, int i) {
            this.mContext = context;
            this.list = list;
            this.current = i;
            initData();
        }

        /**
         * Preselects the first category. Example: three categories append [true, false, false].
         */
        private void initData() {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    classSelectList.add(true);
                } else {
                    classSelectList.add(false);
                }
            }

        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder = new ViewHolder();
            view = mContext.getLayoutInflater().inflate(R.layout.item_select_mark_topic, null, false);
            holder.tvMarkName = (TextView) view.findViewById(R.id.tvMarkName);
            holder.ivHot = (ImageView) view.findViewById(R.id.ivHot);
            view.setTag(holder);
            if (list != null && list.size() > 0) {
                final HNewsClassBean bean = (HNewsClassBean) list.get(position);

                if (classSelectList.get(position)) {
                    holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_user_green);
                    holder.tvMarkName.setTextColor(getResources().getColor(R.color.white));
                } else {
                    holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_gray);
                    holder.tvMarkName.setTextColor(getResources().getColor(R.color.upload_mark_select));
                }

                if (bean.getIshot().equals("1")) {
                    holder.ivHot.setVisibility(View.VISIBLE);
                } else {
                    holder.ivHot.setVisibility(View.GONE);
                }

                holder.tvMarkName.setText(bean.getNewsclassname());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting is always allowed; selecting first counts the flags already
                        // true.
                        if (classSelectList.get(position)) {
                            classSelectList.set(position, false);
                            holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_gray);
                            holder.tvMarkName.setTextColor(getResources().getColor(R.color.upload_mark_select));
                        } else {
                            int total = 0;
                            for (int i = 0; i < classSelectList.size(); i++) {
                                if (classSelectList.get(i)) {
                                    total++;
                                }
                            }
                            // Example: with flags [true, false, true], tapping index 1 counts 2
                            // and only shows the limit toast; with [true, false, false] it becomes
                            // the second selection.
                            if (total >= 2) {
                                ViewTools.showShortToast(aContext, "最多只能选择两个分类");
                            } else {
                                classSelectList.set(position, true);
                                holder.tvMarkName.setBackgroundResource(R.drawable.shape_bg_circle_user_green);
                                holder.tvMarkName.setTextColor(getResources().getColor(R.color.white));
                            }

                        }

                        // The rows redraw from classSelectList, so the colors match the flags even
                        // when the toast path left them unchanged.
                        otherAdapter.notifyDataSetChanged();

                    }
                });
            }
            return view;
        }

        private class ViewHolder {
            private TextView tvMarkName;
            private ImageView ivHot;
        }
    }

    /**
     * 选择标签适配器
     */
    private class HMarkSelectAdapter extends BaseAdapter {
        /**
         * Shows the tags in listSelect; tapping one removes it.
         */
        private List<BaseBean> list;
        private Activity mContext;

        public HMarkSelectAdapter(Activity context, List<BaseBean> list) {
            this.mContext = context;
            this.list = list;
            initData();
        }

        private void initData() {

        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row reuses its holder from the view tag.
            if (view == null) {
                holder = new ViewHolder();
                view = mContext.getLayoutInflater().inflate(R.layout.item_select_mark, null, false);
                holder.tvMarkName = (TextView) view.findViewById(R.id.tvMarkName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (list != null && list.size() > 0) {
                HNewsClassBean bean = (HNewsClassBean) list.get(position);
                holder.tvMarkName.setTextColor(getResources().getColor(R.color.mark_select));
                holder.tvMarkName.setText(bean.getNewsclassname());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured at bind time, then rebuilds the adapter
                        // so that every row's position matches the shortened list. Example: [a, b,
                        // c] with b tapped becomes [a, c], and c rebinds at position 1.
                        listSelect.remove(position);
                        gridViewSelected.setAdapter(new HMarkSelectAdapter(mContext, listSelect));
                    }
                });
            }

            return view;
        }

        private class ViewHolder {
            private TextView tvMarkName;
        }
    }

    /**
     * Builds the post body from the location statics, uploadActionBean, the three selections and
     * the uploaded picture urls, then sends it. It runs only after the last picture upload
     * succeeds, because it reads the url each upload wrote.
     */
    private void addNewsToServer(List<BaseBean> listUploadpic) {
        JSONObject params = new JSONObject();
        try {
            // userid is sent only when a user is logged in.
            if (UtilTools.isLogin()) {
                params.put("userid", BaseApplication.getLoginUserBean().getUserid());
            }
            params.put("coordinate", CommonStaticData.LOCATION_COORDINATE);
            params.put("location", CommonStaticData.LOCATION_PROVINCE + CommonStaticData.LOCATION_CITY);
            params.put("title", uploadActionBean.getTitle());
            params.put("summary", uploadActionBean.getSummary());
            params.put("picsummary", uploadActionBean.getPicsummary());

            // 合并上传的分类id
            StringBuffer newsclassids = new StringBuffer();
            for (int i = 0; i < zhunatiSelectList.size(); i++) {
                if (zhunatiSelectList.get(i)) {
                    // Topics contribute getId, categories contribute getNewsclassid and free tags
                    // contribute getId, each wrapped in {$} markers.
                    newsclassids.append("{$}").append(((HNewsClassBean) zhuantilist.get(i)).getId()).append("{$}");
                }
            }
            for (int i = 0; i < classSelectList.size(); i++) {
                if (classSelectList.get(i)) {
                    newsclassids.append("{$}").append(((HNewsClassBean) listClass.get(i)).getNewsclassid()).append("{$}");
                }
            }
            if (listSelect != null) {
                for (int i = 0; i < listSelect.size(); i++) {
                    newsclassids.append("{$}" + ((HNewsClassBean) listSelect.get(i)).getId() + "{$}");
                }
            }
            // Adjacent markers merge into one separator. Example: topic 5, category 12 and tag 30
            // give {$}5{$}{$}12{$}{$}30{$}, which becomes {$}5{$}12{$}30{$}.
            String uploadclassids = newsclassids.toString().replaceAll("\\{\\$\\}\\{\\$\\}", "\\{\\$\\}");
            params.put("newsclassid", uploadclassids);


            // 图片路径
            StringBuffer picurls = new StringBuffer();
            // Each url already carries its {$} markers from upLoadFile, so plain concatenation
            // followed by the same merge gives, for example, {$}a.jpg{$}b.jpg{$}.
            for (int i = 0; i < listUploadpic.size(); i++) {
                picurls.append(((HUploadPicBean) listUploadpic.get(i)).getUrl());

            }
            String picurl = picurls.toString().replaceAll("\\{\\$\\}\\{\\$\\}", "\\{\\$\\}");

            params.put("picurl", picurl);
            // A present newsId sends it along to the update service; otherwise the add service
            // creates a new post. Either handler replaces mHttpHandler, so the dialog's cancel now
            // targets the submission.
            if (newsId != null) {
                params.put("newsid", newsId);
                mHttpHandler = new UpdateNewsService().execute(CommonRequestUrl.UpdateNewsService, params);
            } else {
                mHttpHandler = new AddDGUploadnewsService().execute(CommonRequestUrl.AddUploadnewsService, params);
            }

        } catch (Exception e) {
            // A failure while building the body is only printed; no request is sent, and the
            // dialog is not dismissed here.
            e.printStackTrace();
        }
    }

    /**
     * 循环上传图片到服务器
     */
    private void upLoadFile(final int position) {

        // Uploads the picture at this position. The chain runs index by index and stops at the
        // first failure, empty path, parse error or cancel, so later pictures are never sent.
        RequestParams params = new RequestParams();
        if (cboxYuantu.isChecked()) {
            // The string PictureUtil.bitmapToString returns is used as a file path for the upload.
            String content = PictureUtil.bitmapToString(((HUploadPicBean) listUploadpic.get(position)).getPath());
            params.addBodyParameter("file", new File(content));
        } else {
            params.addBodyParameter("file", new File(((HUploadPicBean) listUploadpic.get(position)).getPath()));
        }

        // The new handler replaces mHttpHandler, so the dialog's cancel stops the upload now
        // running.
        mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, CommonRequestUrl.UploadFileService, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Called at the start of every picture upload, so the dialog is shown in phase 1
                // again for each index.
                uploadDialog.show(1);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is posted only when the reported total exceeds 100 bytes; it goes
                // through mUploadHandler so that refreshUI runs on the thread that created the
                // handler.
                if (total > 100) {
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putLong("current", current);
                    b.putLong("total", total);
                    m.setData(b);
                    mUploadHandler.sendMessage(m);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (responseInfo.result != null) {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // JSONObject.get throws when "path" is absent. That lands in the catch
                        // below, and the chain stops with a message.
                        String path = jsonObject.get("path").toString();
                        // An empty path counts as a failure; the chain stops and the dialog is
                        // dismissed.
                        if (path != null && !path.equals("")) {
                            String photoUrl = jsonObject.get("path").toString();
                            HUploadPicBean bean = (HUploadPicBean) listUploadpic.get(position);
                            // The {$} markers let addNewsToServer join urls by plain
                            // concatenation, and the share step strips them again.
                            bean.setUrl("{$}" + photoUrl + "{$}");
                            listUploadpic.set(position, bean);

                            // Example with three pictures: a success at 0 uploads 1, a success at
                            // 1 uploads 2, and a success at 2 submits the post.
                            if (position == listUploadpic.size() - 1) {
                                addNewsToServer(listUploadpic);

                            } else {
                                upLoadFile(position + 1);
                            }
                        } else {
                            ViewTools.showShortToast(aContext, "发布失败");
                            uploadDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ViewTools.showShortToast(aContext, "发布失败");
                    uploadDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The chain stops here; pressing done again restarts the uploads from index 0.
                ViewTools.showShortToast(aContext, "网络不稳定，请重新上传。");
                uploadDialog.dismiss();
            }

            @Override
            public void onCancelled() {
                // Reached when the dialog's cancel calls cancel on this upload's handler.
                super.onCancelled();
                ViewTools.showShortToast(aContext, "已取消上传");
                uploadDialog.dismiss();
            }
        });
    }

    // 更新投稿返回
    private class UpdateNewsService extends BaseRequestPost {

        /**
         * Submits edits to an existing post, showing the dialog in phase 2.
         */
        public UpdateNewsService() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    uploadDialog.show(2);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // On result "1" the screen shares if the Weibo box is checked, then
                            // dismisses the dialog, returns RESULT_OK and finishes.
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                ViewTools.showShortToast(aContext, "更新作品成功");

                                // 微博分享
                                String url = UtilTools.getJSONString("shareurl", jsonObject);
                                // Uses the first picture's url with every {$} marker removed.
                                // Example: {$}a.jpg{$} becomes a.jpg.
                                String picurl = ((HUploadPicBean) listUploadpic.get(0)).getUrl().toString().replaceAll("\\{\\$\\}", "");
                                if (cboxSinaWeibo.isChecked()) {
                                    showSinaWeiboShare(uploadActionBean.getTitle(), url, picurl);
                                }

                                uploadDialog.dismiss();
                                // The result is set before finish so that the calling screen
                                // receives RESULT_OK.
                                aContext.setResult(Activity.RESULT_OK);
                                aContext.finish();

                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                // getString throws when message is absent, which lands in the
                                // catch below and shows the publish-failed toast.
                                ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                                uploadDialog.dismiss();
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                ViewTools.showShortToast(aContext, "服务器错误");
                                uploadDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ViewTools.showShortToast(aContext, "发布失败");
                        uploadDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ViewTools.showShortToast(aContext, "网络错误");
                    uploadDialog.dismiss();
                }
            });
        }
    }

    // 发布投稿返回
    private class AddDGUploadnewsService extends BaseRequestPost {

        /**
         * Creates a new post; its callbacks match UpdateNewsService except for the success toast
         * text.
         */
        public AddDGUploadnewsService() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    uploadDialog.show(2);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        if (responseInfo.result != null) {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // Success shares if the Weibo box is checked, then returns RESULT_OK
                            // and closes the screen.
                            if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
                                ViewTools.showShortToast(aContext, "发布作品成功");
                                // 微博分享
                                String url = UtilTools.getJSONString("shareurl", jsonObject);
                                // The share image is the first uploaded picture's server path with
                                // its {$} markers removed.
                                String picurl = ((HUploadPicBean) listUploadpic.get(0)).getUrl().toString().replaceAll("\\{\\$\\}", "");
                                if (cboxSinaWeibo.isChecked()) {
                                    showSinaWeiboShare(uploadActionBean.getTitle(), url, picurl);
                                }

                                uploadDialog.dismiss();
                                aContext.setResult(Activity.RESULT_OK);
                                aContext.finish();

                            } else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
                                // A missing message field throws here and falls into the catch
                                // below.
                                ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                                uploadDialog.dismiss();
                            } else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
                                ViewTools.showShortToast(aContext, "服务器错误");
                                uploadDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ViewTools.showShortToast(aContext, "发布失败");
                        uploadDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Leaves the screen open with its selections intact, so done can be pressed
                    // again to upload every picture afresh.
                    ViewTools.showShortToast(aContext, "网络错误");
                    uploadDialog.dismiss();
                }
            });
        }
    }


    /**
     * Runs ShareSDK authorization for Sina Weibo with single sign-on enabled. Completion keeps the
     * checkbox ticked, while an error or a cancel unticks it. setChecked(true) on an already
     * ticked box does not fire the change listener again, so authorization is not repeated.
     */
    private void authWeibo() {


        Platform sinaWeibo = ShareSDK.getPlatform(aContext, SinaWeibo.NAME);
        sinaWeibo.SSOSetting(true);
        sinaWeibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                cboxSinaWeibo.setChecked(true);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                cboxSinaWeibo.setChecked(false);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                cboxSinaWeibo.setChecked(false);
            }
        });
        sinaWeibo.authorize();
    }

    // 微博分享
    private void showSinaWeiboShare(String message, String shareURL, String imagepath) {
        // Builds a one-platform share: the title is the post title, and the text is the title, a
        // bar, the user's nickname and the share url.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(message);
        oks.setText(message + "|" + BaseApplication.getLoginUserBean().getNickname() + shareURL);
        oks.setUrl("http://photo-site.example/");
        oks.setTitleUrl("http://photo-site.example/");
        oks.setComment("来自示例站点");
        oks.setSite("示例站点");
        oks.setSiteUrl("http://photo-site.example/");
        oks.setImageUrl(imagepath);

        String latitude = LocationHelper.getLatitude();
        String longitude = LocationHelper.getLongitude();
        // Coordinates are attached only when both latitude and longitude are present; they are
        // parsed from strings with Float.parseFloat.
        if (latitude != null && longitude != null) {
            oks.setLatitude(Float.parseFloat(latitude));
            oks.setLongitude(Float.parseFloat(longitude));
        }
        oks.setAddress(CommonStaticData.LOCATION_ADDRESS);
        // Silent mode, together with the fixed Sina Weibo platform, shares without letting the
        // user pick a platform.
        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);

        oks.setPlatform(SinaWeibo.NAME);
        // Single sign-on is turned off for any authorization this share step triggers, unlike
        // authWeibo, which turns it on.
        oks.disableSSOWhenAuthorize();
        // 启动分享GUI
        oks.show(aContext);
    }


}
