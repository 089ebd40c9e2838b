/*
 * Runs the login screen: the header back, register and forgot-password controls each navigate
 * away, and the login button hides the keyboard, validates both fields and posts them as a JSON
 * body through LoginRequest. The request callback shows a progress dialog on start and dismisses
 * it on either outcome, then branches on the response's "result" string: "1" saves the returned
 * user data, opens the main screen and registers the device IMEI for push, "2" shows the server's
 * message, and "3" shows a server-error toast.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.common.CommonCodeIntent;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.push.manager.XmppManager;
import com.ixberix.solralin.tools.InputTools;
import com.ixberix.solralin.tools.PhoneTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONObject;

/**
 * 功能：登录
 *
 */
public class UserLoginActivity extends BaseActivity {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

    @ViewInject(R.id.tvCenterHint)
    private TextView tvCenterHint;

    @ViewInject(R.id.tvForgotPWD)
    private TextView tvForgotPWD;

    @ViewInject(R.id.etPhone)
    private EditText etPhone;

    @ViewInject(R.id.etPassword)
    private EditText etPassword;

    @ViewInject(R.id.btnLogin)
    private Button btnLogin;

    @ViewInject(R.id.tvRightHint)
    private TextView tvRightHint;

    private String phone, password;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_login);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void LoadData() {

    }

    @Override
    protected void initViewVisible() {
        tvCenterHint.setText(getResources().getString(R.string.user_login));
        tvRightHint.setText(getResources().getString(R.string.user_regist));
        // The right-hand header hint is shown and relabelled so it can act as the register link
        // wired in onCreate.
        tvRightHint.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are assigned only through @ViewInject, so listeners are attached after
        // super.onCreate returns, when the views must already be populated.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });
        tvRightHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpTools.JumpToRegisteredData(aContext);
            }
        });
        tvForgotPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpTools.JumpToPhoneCode(aContext, CommonCodeIntent.INTENT_PHONE_FORGETPWD);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshData(v);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 功能:获取服务器数据
     *
     * @param v 点击的控件
     */
    private void onRefreshData(View v) {
        InputTools.HideKeyboard(v);
        if (validate()) {
            JSONObject params = new JSONObject();
            try {
                // Values are sent as typed, without trimming, and the phone number goes under the
                // "username" key.
                params.put("username", etPhone.getText().toString());
                params.put("password", etPassword.getText().toString());

                // Any exception while building or starting the request is only logged, so the user
                // gets no feedback in that case.
                new LoginRequest().execute(CommonRequestUrl.LoginService, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能:表单验证
     */
    public boolean validate() {
        // Checks run in order and return false at the first failure; only when all pass is bResult
        // flipped to true. The phone must be exactly 11 characters and the password 6 to 20
        // inclusive, so "1380013800" (10 digits) is rejected and a 20-character password passes
        // while 21 does not.
        boolean bResult = false;
        if (ViewTools.validateDataIsNull(aContext, etPhone, "用户名")) {
            return bResult;
        }
        if (ViewTools.validateDataIsNull(aContext, etPassword, "密码")) {
            return bResult;
        }

        if (etPhone.getText().toString().length() != 11) {
            ViewTools.showShortToast(aContext, "请输入正确的手机号");
            return bResult;
        }
        if (etPassword.getText().toString().length() < 6) {
            ViewTools.showShortToast(aContext, "密码至少需要6位");
            return bResult;
        }
        if (etPassword.getText().toString().length() > 20) {
            ViewTools.showShortToast(aContext, "密码最多20位");
            return bResult;
        }

        bResult = !bResult;

        return bResult;
    }

    /**
     * Assigned in onStart and dismissed in onSuccess or onFailure, so those callbacks rely on
     * onStart having run first for the same request.
     */
    ProgressDialog progressDialog;

    /**
     * 登錄
     */
    class LoginRequest extends BaseRequestPost {

        public LoginRequest() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    progressDialog = ViewTools.showLoading(aContext, "正在登录...");
                    progressDialog.setCanceledOnTouchOutside(false);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonResult = new JSONObject(responseInfo.result);
                        // The three result checks are independent; any other value falls through
                        // with no feedback, and a response without a "result" key makes getString
                        // throw into the catch below.
                        if (jsonResult != null && "1".equals(jsonResult.getString("result"))) {// 登陆成功
                            // 保存资料
                            UtilTools.setLoginUserBean(jsonResult);
                            UtilTools.setSPFromLoginUserJson(aContext, jsonResult);
                            JumpTools.JumpToMain(aContext);
                            // 添加用户到推送表
                            XmppManager.addXmmpTokenUser(aContext, PhoneTools.getPhoneInfo().getPhoneIMEI());

                        }
                        if (jsonResult != null && "2".equals(jsonResult.getString("result"))) {// 登陆失败
                            ViewTools.showShortToast(aContext, jsonResult.getString("message"));
                        }

                        if (jsonResult != null && "3".equals(jsonResult.getString("result"))) { //登陆服务器错误
                            ViewTools.showShortToast(aContext, "服务器错误");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Malformed JSON, a missing key, or an exception from the saving,
                        // navigation or push calls in the success branch all end here with the
                        // generic login-failed toast.
                        ViewTools.showShortToast(aContext, "登录失败");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    progressDialog.dismiss();
                    // Transport failures get a generic network-error toast; the msg passed in is
                    // not shown.
                    ViewTools.showShortToast(aContext, "网络错误");
                }
            });
        }
    }
}
