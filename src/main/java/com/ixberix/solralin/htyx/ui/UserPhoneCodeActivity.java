/*
 * Runs an SMS verification step on SMSSDK: the user requests a code for a phone number, then
 * enters the received code and submits it. getMobVerificationCode and submitMobVerificationCode
 * each show a loading dialog and start an SDK call, and results arrive in eventHandler, which is
 * registered only between onResume and onPause. A completed code request starts a 60-second
 * countdown that relabels and finally re-enables the get-code button and arms the code field's
 * watcher; a completed submit opens the reset-password screen with the stored phone and closes
 * this one. SDK errors reach the user as toasts through toastHandler.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.PhoneTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONObject;

/**
 * 功能：获取短信验证码
 */
public class UserPhoneCodeActivity extends BaseActivity {

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

    @ViewInject(R.id.tvCenterHint)
    private TextView tvCenterHint;

    @ViewInject(R.id.btnGetCode)
    private Button btnGetCode;

    @ViewInject(R.id.etWritePhone)
    private EditText etWritePhone;

    @ViewInject(R.id.etWriteCode)
    private EditText etWriteCode;

    @ViewInject(R.id.btnNext)
    private Button btnNext;

    /**
     * Countdown length in seconds; time counts down from it and is reset to it when a countdown
     * finishes normally.
     */
    private static final int RETRY_INTERVAL = 60;
    private int time = RETRY_INTERVAL;
    Thread thread;
    String phone;
    /**
     * The leading "+" is stripped on the first code request, so "+86" becomes "86" and stays that
     * way for later requests and the submit.
     */
    String code = "+86";
    String validcode;
    EventHandler eventHandler;
    Handler toastHandler;
    /**
     * Set once a code request completes and never reset; from then on the code field's watcher
     * decides whether Next is clickable.
     */
    boolean isGetCode = false;
    private Dialog loadDialog;

    private int jumpType = -1;//跳转类型


    /**
     * Created with the activity on the main thread, so ClassTime uses it to update the button from
     * its background thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_regist_code);
    }

    @Override
    protected void initData() {
        jumpType = getIntent().getIntExtra("INTENT_PHONE_CODEFROME", -1);
    }


    @Override
    protected void LoadData() {

    }

    @Override
    protected void initViewVisible() {
        tvCenterHint.setText("获取验证码");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMobVerificationCode();
            }
        });

        etWritePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etWriteCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isGetCode) {
                    // Four or more characters make Next clickable, so a 4-digit code enables it
                    // and deleting back to 3 disables it again.
                    if (s.length() > 3) {
                        btnNext.setClickable(true);
                    } else {
                        btnNext.setClickable(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMobVerificationCode();
            }
        });
        // Next starts non-clickable and stays so until a code request completes and the watcher
        // starts acting.
        btnNext.setClickable(false);

        eventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // Both success branches dismiss loadDialog, which was assigned just before the
                // matching SDK call.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        //提交验证码结果
                        loadDialog.dismiss();
                        JumpTools.JumpToResetPWD(aContext, phone);
                        aContext.finish();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        //获取验证码结果
                        loadDialog.dismiss();
                        thread = new Thread(new ClassTime());
                        thread.start();
                        // Each completed request starts a new countdown thread, and the get-code
                        // button ignores taps until the countdown re-enables it.
                        btnGetCode.setClickable(false);
                        isGetCode = true;
                    }
                } else {
                    //结果异常
                    try {
                        ((Throwable) data).printStackTrace();
                        loadDialog.dismiss();
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        // The SDK error's message is parsed as JSON and its "description"
                        // forwarded as a toast; if the message is not JSON or lacks that field,
                        // the exception is only logged and no toast appears.
                        JSONObject jsonObject = new JSONObject(((Throwable) data).getMessage());
                        bundle.putString("description", jsonObject.get("description").toString());
                        message.setData(bundle);
                        toastHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Although created after eventHandler, this is set before any event can use it, because
        // eventHandler is registered only in onResume, which follows onCreate.
        toastHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ViewTools.showShortToast(aContext, msg.getData().getString("description"));
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        SMSSDK.registerEventHandler(eventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume, so this handler is not listening while the
        // activity is paused.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            // Interrupting wakes the countdown from its sleep, and ClassTime returns without
            // resetting time or re-enabling the button.
            thread.interrupt();
        }
    }

    /**
     * 提交验证码
     */
    private void submitMobVerificationCode() {
        // phone is set only by getMobVerificationCode, so the number submitted is the one a code
        // was requested for, not the field's current text; with no prior request it is null and
        // the empty-phone toast shows.
        if (TextUtils.isEmpty(phone)) {
            ViewTools.showShortToast(aContext, "请输入手机号");
            return;
        }
        if (!PhoneTools.isMobileNO(phone)) {
            ViewTools.showShortToast(aContext, "请输入正确的手机号");
            return;
        }
        validcode = etWriteCode.getText().toString().trim();

        if (TextUtils.isEmpty(validcode)) {
            ViewTools.showShortToast(aContext, "请输入验证码");
            return;
        }

        loadDialog = ViewTools.showLoading(aContext, "正在验证");
        SMSSDK.submitVerificationCode(code, phone, etWriteCode.getText().toString().trim());

    }

    /**
     * 获取验证码
     */
    private void getMobVerificationCode() {
        // All whitespace is removed, so " 138 0013 8000 " becomes "13800138000"; unlike submit, no
        // mobile-format check is made before requesting.
        phone = etWritePhone.getText().toString().trim().replaceAll("\\s*", "");

        if (code.startsWith("+")) {
            code = code.substring(1);
        }
        if (TextUtils.isEmpty(phone)) {
            ViewTools.showShortToast(aContext, "请输入手机号");
            return;
        }
        loadDialog = ViewTools.showLoading(aContext, "正在获取验证码");
        //获取验证码
        SMSSDK.getVerificationCode(code, phone);
    }

    class ClassTime implements Runnable {
        @Override
        public void run() {
            // Each pass decrements time, posts the new label and sleeps a second: from 60 the
            // labels run from 59s down to 0s, then after the last sleep the button is relabelled
            // and made clickable again.
            while (time > 0) {
                time--;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        btnGetCode.setText("重新获取" + time + "s");
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    btnGetCode.setText("重新获取");
                    btnGetCode.setClickable(true);
                }
            });
            // Resetting lets the next completed request count down from 60 again; an interrupted
            // thread returns before reaching this line.
            time = RETRY_INTERVAL;
        }
    }
}
