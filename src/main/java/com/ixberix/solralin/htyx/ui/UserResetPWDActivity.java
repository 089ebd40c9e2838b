/*
 * Resets the password for the phone number passed in the INTENT_PHONE extra. The new password and
 * its confirmation are checked locally, then posted with that number to the find-password service.
 * On success, the response is treated as a login: it is cached in memory and shared preferences,
 * the device IMEI is registered with XmppManager, and the user is sent to the main screen. Server
 * results "2" and "3" only show a toast.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.push.manager.XmppManager;
import com.ixberix.solralin.tools.PhoneTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class UserResetPWDActivity extends BaseActivity {
    // 返回
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    // 中间标题
    @ViewInject(R.id.tvCenterHint)
    private TextView tvCenterHint;
    // 重置按钮
    @ViewInject(R.id.btnSubmit)
    private Button btnSubmit;
    // 新密码
    @ViewInject(R.id.etPassword)
    private EditText etPassword;
    // 确认密码
    @ViewInject(R.id.etPasswordAgain)
    private EditText etPasswordAgain;
    // 手机号
    private String phone;
    // 密码
    private String password;
    // 再次输入密码
    private String passwordAgain;
    // 请求进度条
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aContext.finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshData();
            }
        });
    }

    @Override
    protected void initData() {
        // phone is set only here. If the extra is missing it stays null, and JSONObject.put with a
        // null value leaves "username" out of the request.
        phone=getIntent().getStringExtra("INTENT_PHONE");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_resetpwd);

    }

    @Override
    protected void LoadData() {

    }

    @Override
    protected void initViewVisible() {
        // 标题
        tvCenterHint.setText(this.getResources().getString(R.string.user_resetpwd));
    }


    /**
     * 校验输入数据数据的正确性
     */

    private boolean validateInputData() {

        // 校验密码
        password = etPassword.getText().toString().trim().replaceAll("\\s*", "");
        // Whitespace has already been removed, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(password)) {
            ViewTools.showShortToast(aContext, "请输入新密码");
            return false;
        } else if (!PhoneTools.isPWDlegal(password)) {
            ViewTools.showShortToast(aContext, "请输入合法的密码");
            return false;
        }
        // 校验第二次密码
        passwordAgain = etPasswordAgain.getText().toString().trim().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(passwordAgain)) {
            ViewTools.showShortToast(aContext, "请再次输入密码");
            return false;
        } else if(!password.equals(passwordAgain)){
            ViewTools.showShortToast(aContext, "两次密码不一致");
            return false;
        }

        return true;
    }

    /**
     *
     * 请求提交数据
     */
    private void onRefreshData() {
        if (validateInputData()) {
            JSONObject bean = new JSONObject();
            try {
                bean.put("username", phone);
                bean.put("password", password);
                // A JSONException from put is only printed, so no request or toast follows.
                new ResetPWDRequest().execute(CommonRequestUrl.FindPasswordService, bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置密码实体类  ResetPWDRequest
     */
    class ResetPWDRequest extends BaseRequestPost {

        public ResetPWDRequest() {
            super(mHttpUtils, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // setCanceledOnTouchOutside(false) keeps the dialog up until onSuccess or
                    // onFailure dismisses it.
                    progressDialog = ViewTools.showLoading(aContext, "正在重置密码...");
                    progressDialog.setCanceledOnTouchOutside(false);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    progressDialog.dismiss();
                    try {

                        JSONObject jsonResult = new JSONObject(responseInfo.result);
                        // Each result code is tested separately. Any value other than "1", "2" or
                        // "3" leaves the screen open with no message.
                        if (jsonResult != null&& "1".equals(jsonResult.getString("result"))) {
                            // The logged-in user is built from the response JSON, not from the
                            // locally entered password.
                            UtilTools.setLoginUserBean(jsonResult);
                            UtilTools.setSPFromLoginUserJson(aContext,jsonResult);
                            // The push registration uses the device IMEI from PhoneTools before
                            // the user is taken to the main screen and this screen closes.
                            XmppManager.addXmmpTokenUser(aContext,PhoneTools.getPhoneInfo().getPhoneIMEI());
                            JumpTools.JumpToMain(aContext);
                            aContext.finish();
                        }
                        if (jsonResult != null&& "2".equals(jsonResult.getString("result"))){
                        	ViewTools.showShortToast(aContext, jsonResult.getString("message"));
                        }
                        if (jsonResult != null&& "3".equals(jsonResult.getString("result"))){
                        	ViewTools.showShortToast(aContext, "服务器错误");
                        }

                    } catch (Exception e) {
                        // A response that is not JSON or has no "result" field ends up here and
                        // shows the reset failure toast.
                        e.printStackTrace();
                        ViewTools.showShortToast(aContext, "重置密码失败");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    progressDialog.dismiss();
                    ViewTools.showShortToast(aContext, "网络错误");
                }
            });
        }
    }

}
