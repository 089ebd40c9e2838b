/*
 * Shows the logged-in user's private-message conversations in a pull-to-refresh list and lets the
 * user open or delete each one. onActivityCreated wires the listeners, creates the shared newsList
 * and its MessageAdapter, and starts the first load through onRefreshData. GetDGAllMessageService
 * posts the user id, replaces newsList with the returned "list" array, and records the refresh
 * time that the touch listener later shows. A long press on a row sends RemoveMessageService,
 * which drops the captured bean from newsList on success. setLoadViewState switches the reload and
 * loading overlays as each request starts, succeeds or fails.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;
import cn.zshu.android.common.util.UtilLog;
import cn.zshu.android.common.view.CircleImageView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.MessageBean;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentThirdMessageItem extends BaseFragment {
    /**
     * Public key constant; nothing in this class reads or writes it.
     */
    public static final String ARG_OBJECT = "object";

    /** 日志处理常量 */
    private static final String TAG = "FragmentMessageItem";

    /** 私信列表刷新时间缓存索引常量 */
    private static final String MYMESSAGE = "MYMESSAGE";

    /**
     * Both overlays hidden; the list is visible.
     */
    private static final int VIEW_STATE_NOMARL = 0;

    /**
     * Reload overlay shown, loading overlay hidden; used when there is nothing to list after a
     * failure.
     */
    private static final int VIEW_STATE_RELOAD = 1;

    /**
     * Loading overlay shown for the first load, before any data exists.
     */
    private static final int VIEW_STATE_LOADING_LAUNCH = 2;

    /**
     * Only hides the reload overlay and leaves the loading overlay as it is, so a reload click
     * that showed the spinner keeps it until the request ends.
     */
    private static final int VIEW_STATE_LOADING_USUAL = 3;

    // 控件
    private RelativeLayout reLayoutReload;

    /**
     * Progress overlay, shown at launch and after a reload click; cleared by VIEW_STATE_NOMARL or
     * VIEW_STATE_RELOAD.
     */
    private RelativeLayout reLayoutLoading;

    private PullToRefreshListView mPullRefreshListView;

    /**
     * The inner ListView of mPullRefreshListView; the adapter is set on it, not on the wrapper.
     */
    private ListView newmainlist;
    // 私信列表数据
    private List<BaseBean> newsList;
    /**
     * Created in onActivityCreated over newsList, so both request callbacks depend on that method
     * having run first.
     */
    private MessageAdapter messageAdapter;
    // 数据处理常量
    private int pageIndex = 1;
    /**
     * Set to true by onRefreshData; when true, a successful load clears newsList and saves the
     * refresh time before adding rows.
     */
    private boolean isClear = false;

    /**
     * Shared singleton loader used by the adapter for avatars.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onActivityCreated and read in getView, so rows are only bound after that point.
     */
    DisplayImageOptions imageOptions;

    /**
     * Takes no arguments and attaches no Bundle.
     */
    public static FragmentThirdMessageItem newInstance() {
        return new FragmentThirdMessageItem();
    }

    /**
     * Left empty; the data setup happens in onActivityCreated.
     */
    @Override
    public void initData() {
    }

    /**
     * Only inflates the layout and looks up views; listeners and the adapter are set in
     * onActivityCreated, which runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_list_news, container, false);
        // 初始化控件
        reLayoutReload = (RelativeLayout) rootView
                .findViewById(R.id.reLayoutReload);
        reLayoutLoading = (RelativeLayout) rootView
                .findViewById(R.id.reLayoutLoading);

        mPullRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_refresh_list);
        // Hides the pull indicator and removes the list's fading edge.
        mPullRefreshListView.setShowIndicator(false);
        newmainlist = mPullRefreshListView.getRefreshableView();
        newmainlist.setFadingEdgeLength(0);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every avatar uses the same placeholder while loading, for an empty URL and on failure,
        // is cached in memory and on disk, and is drawn with rounded corners of radius 10.
        super.onActivityCreated(savedInstanceState);
        //图片
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load_header).showImageForEmptyUri(R.drawable.image_load_header).showImageOnFail(R.drawable.image_load_header).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(10)).build();
        //重新加载
        reLayoutReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the spinner first; the request's onStart then hides the reload overlay,
                // and the result later hides the spinner.
                reLayoutLoading.setVisibility(View.VISIBLE);
                onRefreshData();
            }
        });
        //点击查看私信（列表头部占一个位置，故下标减一）
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens the conversation with the clicked bean's user, then marks it read locally
                // with "1".
                JumpTools.JumpToSendMessage(aContext, BaseApplication.getLoginUserBean().getUserid().toString(), ((MessageBean) newsList.get(position - 1)).getUserId(), ((MessageBean) newsList.get(position - 1)).getNickname());
                ((MessageBean) newsList.get(position - 1)).setIsread("1");
            }
        });

        //显示刷新时间
        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reads the last stored refresh time, falling back to a fixed default text, and
                // passes it with a suffix to DateHelper.cntTimeDifference for the label.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + MYMESSAGE, CommonData.SPREFRESHTIME + MYMESSAGE, "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                // Returning false leaves the touch unconsumed, so the list still scrolls and pulls
                // normally.
                return false;
            }
        });
        //刷新事件
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull runs the same full reload as the first load.
                        onRefreshData();
                    }
                });
        //设置适配器
        newsList = new ArrayList<BaseBean>();
        messageAdapter = new MessageAdapter(aContext, newsList);
        newmainlist.setAdapter(messageAdapter);
        setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
        onRefreshData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always reloads the whole list: isClear makes the next success replace newsList instead of
     * appending to it.
     */
    public void onRefreshData() {
        this.isClear = true;

        JSONObject params = new JSONObject();
        try {
            // If reading the login user or building the JSON throws, the exception is only printed
            // and no request is sent.
            params.put("userid", BaseApplication.getLoginUserBean().getUserid());

            new GetDGAllMessageService().execute(
                    CommonRequestUrl.GetAllMessageService, params);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 设置页面加载视图状态
     */
    private void setLoadViewState(int viewType) {
        // Any value outside the four constants changes nothing.
        switch (viewType) {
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

    /**
     * Left empty; visibility is handled by setLoadViewState.
     */
    @Override
    protected void initViewVisible() {

    }

    /**
     * Left empty; loading runs through onRefreshData.
     */
    @Override
    protected void LoadData() {

    }

    /**
     * Binds each MessageBean in the shared list to a row and attaches the open and delete actions
     * to it.
     */
    public class MessageAdapter extends BaseAdapter {

        private List<BaseBean> list;// 主数据体
        private Context context;// 上下文

        public MessageAdapter(Context context, List<BaseBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Reads the size of the same list object as newsList, so changes made in the callbacks
            // show after notifyDataSetChanged.
            return this.list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the bean at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates the row and caches its child views in a ViewHolder tag only for a new row;
            // recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_allmessages_list, null);

                holder.userFacePic = (ImageView) convertView.findViewById(R.id.userFacePic);
                holder.is_read = (CircleImageView) convertView.findViewById(R.id.is_read);
                holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
                holder.messageShort = (TextView) convertView.findViewById(R.id.messageShort);
                holder.tvCreatetime = (TextView) convertView.findViewById(R.id.tvCreatetime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A final copy of the holder so the click listener below can reach the unread dot.
            final ViewHolder holder1 = holder;

            MessageBean message = (MessageBean) list.get(position);
            imageLoader.displayImage(message.getFacepicurl(), holder.userFacePic, imageOptions);

            // The unread dot is shown only when isread is exactly "0"; null or any other value
            // hides it.
            if (message.getIsread() != null && message.getIsread().equals("0")) {
                holder.is_read.setVisibility(View.VISIBLE);
            } else {
                holder.is_read.setVisibility(View.GONE);
            }
            holder.nickName.setText(message.getNickname());
            holder.messageShort.setText(message.getMessage());
            // Shows the creation time in short form, or an empty text when it cannot be parsed.
            holder.tvCreatetime.setText(FragmentThirdMessageItem.formatTime(message.getCreatetime()));

            // Listeners are set again on every bind, so a recycled row acts on its current
            // position, not the one it was first made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the dot at once, then opens the conversation and marks the bean read
                    // with "1", so later binds keep the dot hidden.
                    holder1.is_read.setVisibility(View.GONE);
                    JumpTools.JumpToSendMessage(aContext, BaseApplication.getLoginUserBean().getUserid().toString(), ((MessageBean) newsList.get(position)).getUserId(), ((MessageBean) newsList.get(position)).getNickname());
                    ((MessageBean) newsList.get(position)).setIsread("1");
                }
            });
            //长按弹出删除对话框
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // On confirm, posts the user id and the row user's id as "toid"; the cancel
                    // button does nothing.
                    ViewTools.showConfirm(aContext, "", "删除该条私信", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject params = new JSONObject();
                            try {
                                params.put("userid", BaseApplication.getLoginUserBean().getUserid());
                                params.put("toid", ((MessageBean) newsList.get(position)).getUserId());
                                // The row's message is captured when the delete is confirmed. On
                                // success, RemoveMessageService removes that message, wherever the
                                // list holds it by then.
                                new RemoveMessageService(newsList.get(position)).execute(CommonRequestUrl.RemoveMessageService, params);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Returning true consumes the long press, so the row's click does not fire too.
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public ImageView userFacePic;
            public CircleImageView is_read;
            public TextView nickName;
            public TextView tvCreatetime;
            public TextView messageShort;
        }
    }

    /**
     * 格式化时间yyyy-MM-dd HH:mm:ss-> MM-dd HH:mm
     */
    private static String formatTime(String str) {
        // Formats are made on each call. Input must match the full pattern; a null or unparseable
        // string is caught and an empty string is returned.
        SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm");
        String shortTime = "";
        try {
            shortTime = shortFormat.format(fullFormat.parse(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shortTime;
    }

    /**
     * 删除私信接口请求
     */
    private class RemoveMessageService extends BaseRequestPost {

        /**
         * The bean is final so the callback can use it after the request returns.
         */
        public RemoveMessageService(final BaseBean message) {
            // Every response for this request acts on the message that was passed in at
            // construction.
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // A null body does nothing.
                        if (null != responseInfo.result) {
                            UtilLog.d(TAG, responseInfo.result);
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // "1" means deleted, "2" shows the server's own message, "3" shows a
                            // generic server-error toast, and any other value does nothing.
                            if (UtilTools.getJSONString("result", jsonObject)
                                    .equals("1")) {
                                // List.remove(Object) drops the first element equal to the bean;
                                // if it is no longer in the list, nothing changes.
                                newsList.remove(message);
                                messageAdapter.notifyDataSetChanged();
                            } else if (UtilTools
                                    .getJSONString("result", jsonObject)
                                    .equals("2")) {
                                ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                            } else if (UtilTools
                                    .getJSONString("result", jsonObject)
                                    .equals("3")) {
                                ViewTools.showShortToast(aContext, "服务器错误");
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the body is not valid JSON or a field read throws; the list
                        // is left unchanged.
                        ViewTools.showShortToast(aContext, "删除失败");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure leaves the list unchanged.
                    ViewTools.showShortToast(aContext, "网络错误");
                }
            });
        }

    }

    /**
     * 获取全部私信接口请求
     */
    private class GetDGAllMessageService extends BaseRequestPost {

        /**
         * Every response drives both the list contents and the overlay state.
         */
        public GetDGAllMessageService() {
            super(mHttpUtils, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Hides the reload overlay as soon as the request starts.
                    setLoadViewState(VIEW_STATE_LOADING_USUAL);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Stops the pull spinner and hides both overlays before the body is read,
                    // whatever result code it carries.
                    mPullRefreshListView.onRefreshComplete();
                    setLoadViewState(VIEW_STATE_NOMARL);
                    try {
                        if (responseInfo.result != null) {
                            UtilLog.d(TAG, responseInfo.result);
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            if (UtilTools.getJSONString("result", jsonObject)
                                    .equals("1")) {
                                // With isClear set, old rows are removed and the current time is
                                // stored under the key the touch listener reads.
                                if (isClear) {
                                    newsList.clear();
                                    UtilTools
                                            .setStringSharedPreferences(
                                                    aContext,
                                                    CommonData.SPREFRESHTIME
                                                            + MYMESSAGE,
                                                    CommonData.SPREFRESHTIME
                                                            + MYMESSAGE,
                                                    DateHelper.getNow());
                                }
                                // The adapter is notified only when the response has "list"; the
                                // parsed MessageBeans are appended after any clearing.
                                if (jsonObject.has("list")) {
                                    newsList.addAll(UtilTools
                                            .getListFromJSONArray(
                                                    jsonObject
                                                            .getJSONArray("list"),
                                                    new MessageBean(),
                                                    MessageBean.class));
                                    messageAdapter.notifyDataSetChanged();
                                }
                            } else if (UtilTools
                                    .getJSONString("result", jsonObject)
                                    .equals("2")) {
                                ViewTools.showShortToast(aContext, jsonObject.getString("message"));
                            } else if (UtilTools
                                    .getJSONString("result", jsonObject)
                                    .equals("3")) {
                                // On a server error, the reload overlay is shown only when no rows
                                // exist, so rows already on screen stay visible.
                                if (newsList.size() == 0) {
                                    setLoadViewState(VIEW_STATE_RELOAD);
                                }
                                ViewTools.showShortToast(aContext, "服务器错误");
                            }
                        } else {
                            // pageIndex is only decreased while above 1, so it never drops below
                            // its starting value of 1.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    } catch (Exception e) {
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // The reload overlay stays hidden when rows are loaded. With none it is
                        // shown.
                        if (newsList.size() > 0) {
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
                    // Stops the pull spinner; the overlay choice below also hides the loading
                    // overlay in both cases.
                    mPullRefreshListView.onRefreshComplete();
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // Uses the same rule: with no row loaded, the reload overlay is shown.
                    if (newsList.size() > 0) {
                        setLoadViewState(VIEW_STATE_NOMARL);
                    } else {
                        setLoadViewState(VIEW_STATE_RELOAD);
                    }
                    ViewTools.showShortToast(aContext, "获取数据失败");
                }
            });
        }
    }

    /**
     * Returns null; the layout is built in onCreateView instead.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return null;
    }

}
