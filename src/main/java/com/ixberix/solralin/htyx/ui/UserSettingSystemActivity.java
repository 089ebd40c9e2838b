/*
 * Drives a system-settings screen that links to feedback, about and update checking, shows the app
 * version and the size of the app's own cache folder in MB, and keeps four notification switches
 * in step with a server. Creation posts the logged-in user id to the notification-info service,
 * and the returned list becomes HNotifyBean objects that bindView maps onto the checkboxes by
 * typeid. Tapping a checkbox posts userid, its typeid from 1 to 4, and isreceive as 1 for checked
 * or 2 for unchecked to the update service. Both request classes read the response's result field
 * the same way.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragmentActivity;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HNotifyBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.FileSizeUtil;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.update.UpdateChecker;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class UserSettingSystemActivity extends BaseFragmentActivity {
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvCenterHint)
    private TextView tvCenterHint;
    @ViewInject(R.id.rlFeedBack)
    private RelativeLayout rlFeedBack;
    @ViewInject(R.id.rlAbout)
    private RelativeLayout rlAbout;
    @ViewInject(R.id.rlUpdate)
    private RelativeLayout rlUpdate;
    @ViewInject(R.id.rlCache)
    private RelativeLayout rlCache;
    @ViewInject(R.id.tvCache)
    private TextView tvCache;
    @ViewInject(R.id.tvVersion)
    private TextView tvVersion;
    @ViewInject(R.id.cboxSurpport)
    private CheckBox cboxSurpport;
    @ViewInject(R.id.cboxAttention)
    private CheckBox cboxAttention;
    @ViewInject(R.id.cboxStore)
    private CheckBox cboxStore;
    @ViewInject(R.id.cboxComment)
    private CheckBox cboxComment;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listeners below dereference the injected view fields, so those fields must already
        // be bound once super.onCreate returns.
        super.onCreate(savedInstanceState);
        // Starts the server fetch before any listener is set. The checkboxes only get their saved
        // states later, inside bindView, when the response arrives.
        LoadData();
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });
        rlFeedBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpTools.JumpToFeedBack(aContext);
            }
        });
        rlAbout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpTools.JumpToAbout(aContext);
            }
        });
        rlUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateChecker.checkForDialog(UserSettingSystemActivity.this,
                        CommonRequestUrl.GetUpdateInfoService, true);
            }
        });
        rlCache.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the image loader's disc cache, then measures the htyx/Cache folder under
                // the app's own cache directory again so the label shows the size after clearing.
                // The measured double is printed as is with an MB suffix, so 1.5 shows as "1.5
                // MB".
                imageLoader.clearDiscCache();
                File file = StorageUtils.getOwnCacheDirectory(
                        UserSettingSystemActivity.this.aContext, "htyx/Cache");
                double cacheSize = FileSizeUtil.getFileOrFilesSize(
                        file.getAbsolutePath(), 3);
                tvCache.setText(cacheSize + " MB");
            }
        });

        /** get versionname */
        try {
            // Reads versionName from the app's own PackageInfo, so a versionName of 2.1 shows as
            // V2.1. If the lookup throws NameNotFoundException, the trace is printed and the label
            // keeps its layout text.
            PackageManager manager = this.aContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.aContext.getPackageName()
                    , 0);
            String version = info.versionName;
            tvVersion.setText("V"+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //是否接收支持通知
        cboxSurpport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked here is
                // the state the user just picked: checking sends isreceive 1 and unchecking sends
                // 2. The box keeps that new state whatever the server replies. An exception thrown
                // before execute is printed, and no request is sent.
                JSONObject params = new JSONObject();
                try {
                    params.put("userid",
                            BaseApplication.getLoginUserBean().getUserid());
                    int isreceive = 2;
                    if (cboxSurpport.isChecked()) {
                        isreceive = 1;
                    } else {
                        isreceive = 2;
                    }
                    params.put("typeid", "1");
                    params.put("isreceive", isreceive);
                    new UpdateNotifyService().execute(
                            CommonRequestUrl.UpdateNotifyService, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //是否接收关注通知
        cboxAttention.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the support switch, but with typeid 2 for the attention switch.
                JSONObject params = new JSONObject();
                try {
                    params.put("userid",
                            BaseApplication.getLoginUserBean().getUserid());
                    int isreceive = 2;
                    if (cboxAttention.isChecked()) {
                        isreceive = 1;
                    } else {
                        isreceive = 2;
                    }
                    params.put("typeid", "2");
                    params.put("isreceive", isreceive);
                    new UpdateNotifyService().execute(
                            CommonRequestUrl.UpdateNotifyService, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //是否接收收藏通知
        cboxStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the support switch, but with typeid 3 for the store switch.
                JSONObject params = new JSONObject();
                try {
                    params.put("userid",
                            BaseApplication.getLoginUserBean().getUserid());
                    int isreceive = 2;
                    if (cboxStore.isChecked()) {
                        isreceive = 1;
                    } else {
                        isreceive = 2;
                    }
                    params.put("typeid", "3");
                    params.put("isreceive", isreceive);
                    new UpdateNotifyService().execute(
                            CommonRequestUrl.UpdateNotifyService, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //是否接收评论通知
        cboxComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the support switch, but with typeid 4 for the comment switch.
                JSONObject params = new JSONObject();
                try {
                    params.put("userid",
                            BaseApplication.getLoginUserBean().getUserid());
                    int isreceive = 2;
                    if (cboxComment.isChecked()) {
                        isreceive = 1;
                    } else {
                        isreceive = 2;
                    }
                    params.put("typeid", "4");
                    params.put("isreceive", isreceive);
                    new UpdateNotifyService().execute(
                            CommonRequestUrl.UpdateNotifyService, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_settings_system);
    }

    @Override
    protected void LoadData() {
        // Only triggers the notification-settings request. onCreate calls this once, so the
        // switches reflect the server each time the screen is created.
        onRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载通知设置
     */
    private void onRefresh() {
        // Sends only the user id. GetNotifyInfoService handles the reply and calls bindView when
        // the result is 1.
        JSONObject params = new JSONObject();
        try {
            params.put("userid",
                    BaseApplication.getLoginUserBean().getUserid());
            new GetNotifyInfoService().execute(
                    CommonRequestUrl.GetNotifyInfoService, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViewVisible() {
        tvCenterHint.setText("系统设置");
        // Computes the cache label the same way the cache row does after clearing, so the screen
        // opens showing the current folder size.
        File file = StorageUtils.getOwnCacheDirectory(
                UserSettingSystemActivity.this.aContext, "htyx/Cache");
        double cacheSize = FileSizeUtil.getFileOrFilesSize(file.getAbsolutePath(),
                3);
        tvCache.setText(cacheSize + " MB");
    }

    /**
     * Each entry is cast to HNotifyBean, so the list must hold only that type. typeid 1 to 4
     * selects the support, attention, store and comment switches, and any other typeid is skipped.
     * A box is checked only when isreceive is exactly "1"; "2", any other string, or null leaves
     * it unchecked. With duplicate typeids, the last entry wins. setChecked does not fire the
     * click listeners, so binding sends no update requests back.
     */
    private void bindView(List<BaseBean> list) {

        for (int i = 0; i < list.size(); i++) {
            HNotifyBean hNotifyBean = (HNotifyBean) list.get(i);
            switch (hNotifyBean.getTypeid()) {
                //支持通知
                case "1":
                    if ("1".equals(hNotifyBean.getIsreceive())) {
                        cboxSurpport.setChecked(true);
                    } else {
                        cboxSurpport.setChecked(false);
                    }
                    break;
                //关注通知
                case "2":
                    if ("1".equals(hNotifyBean.getIsreceive())) {
                        cboxAttention.setChecked(true);
                    } else {
                        cboxAttention.setChecked(false);
                    }
                    break;
                //收藏通知
                case "3":
                    if ("1".equals(hNotifyBean.getIsreceive())) {
                        cboxStore.setChecked(true);
                    } else {
                        cboxStore.setChecked(false);
                    }
                    break;
                //评论通知
                case "4":
                    if ("1".equals(hNotifyBean.getIsreceive())) {
                        cboxComment.setChecked(true);
                    } else {
                        cboxComment.setChecked(false);
                    }
                    break;
            }
        }

    }

    /**
     * 网络请求 获取通知设置
     */
    class GetNotifyInfoService extends BaseRequestPost {
        public GetNotifyInfoService() {
            // Captures the activity's shared mHttpUtils and a callback that works on this
            // activity's views. onRefresh builds a new instance for each request.
            super(UserSettingSystemActivity.this.mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Result 1 turns the list array into HNotifyBean objects and binds them, 2
                    // shows the server's own message, and 3 shows a fixed server-error toast. Any
                    // other value does nothing. A body that is not JSON, lacks result, or lacks
                    // list when result is 1 throws inside this try and is only printed.
                    try {
                        JSONObject jsonResult = new JSONObject(responseInfo.result);
                        if (jsonResult != null
                                && "1".equals(jsonResult.getString("result"))) {//刷新
                            List<BaseBean> list =
                                    UtilTools.getListFromJSONArray(jsonResult.getJSONArray("list"),
                                            new HNotifyBean(), HNotifyBean.class);

                            bindView(list);

                        }
                        if (jsonResult != null
                                && "2".equals(jsonResult.getString("result"))) {
                            ViewTools.showShortToast(
                                    UserSettingSystemActivity.this.aContext,
                                    jsonResult.getString("message"));
                        }
                        if (jsonResult != null
                                && "3".equals(jsonResult.getString("result"))) {
                            ViewTools.showShortToast(
                                    UserSettingSystemActivity.this.aContext,
                                    "服务器错误");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Transport failures, unlike result codes, show a fixed network-error toast
                    // and leave the switches as they were.
                    ViewTools.showShortToast(
                            UserSettingSystemActivity.this.aContext,
                            "网络错误");
                }
            });
        }
    }

    /**
     * 网络请求 更新通知设置
     */
    class UpdateNotifyService extends BaseRequestPost {
        public UpdateNotifyService() {
            super(UserSettingSystemActivity.this.mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Reads result like GetNotifyInfoService: 2 toasts the server message and 3 a
                    // fixed server-error toast. Neither answer nor a network failure resets the
                    // checkbox the user tapped.
                    try {
                        JSONObject jsonResult = new JSONObject(responseInfo.result);
                        if (jsonResult != null
                                && "1".equals(jsonResult.getString("result"))) {

                        }
                        if (jsonResult != null
                                && "2".equals(jsonResult.getString("result"))) {
                            ViewTools.showShortToast(
                                    UserSettingSystemActivity.this.aContext,
                                    jsonResult.getString("message"));
                        }
                        if (jsonResult != null
                                && "3".equals(jsonResult.getString("result"))) {
                            ViewTools.showShortToast(
                                    UserSettingSystemActivity.this.aContext,
                                    "服务器错误");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ViewTools.showShortToast(
                            UserSettingSystemActivity.this.aContext,
                            "网络错误");
                }
            });
        }
    }
}
