/*
 * Registers a new account in two stages: the phone number gets an SMS code through SMSSDK, and
 * only after the SDK reports the code verified is the form checked and posted to the register
 * service. The SMS EventHandler links the stages. A delivered code starts the ClassTime countdown
 * and sets isGetCode, which lets the code field's watcher enable the next button. A verified code
 * calls onRefreshData. The phone number is captured once, when the code is requested, and reused
 * for verification and registration.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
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

import cn.goso.utility.NumberTools;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.tools.PhoneTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class UserRegisteredDataActivity extends BaseActivity {
	/**
	 * Length of the resend countdown in seconds; ClassTime counts time down from this value once
	 * per second.
	 */
	private static final int RETRY_INTERVAL = 60;
	// 获取验证码
    @ViewInject(R.id.btnGetCode)
	private Button btnGetCode;
    // 下一步
    @ViewInject(R.id.btnNext)
	private Button btnNext;
    // 手机号
    @ViewInject(R.id.etUserName)
	private EditText etUserName;
    // 密码
    @ViewInject(R.id.etPassword)
	private EditText etPassword;
    // 昵称
    @ViewInject(R.id.etNick)
	private EditText etNick;
    // 昵称
    @ViewInject(R.id.etNick)
	private EditText etNickName;
    // 验证码
    @ViewInject(R.id.etWriteCode)
	private EditText etWriteCode;
    // 返回
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    // 中间标题
    @ViewInject(R.id.tvCenterHint)
    private TextView tvCenterHint;
    // 手机号
	private String phone;
	// 密码
	private String password;
	// 昵称
	private String nickName;
	// 验证码
	String validcode;
	// 判断是否获取验证码
	boolean isGetCode = false;
	// 请求进度条
	ProgressDialog progressDialog;
	// 默认注册码
	String code = "+86";

	// 验证码handler
	EventHandler eventHandler;

	/**
	 * Shows the SMS error descriptions that afterEvent extracts; it is assigned below the
	 * EventHandler but before onResume registers that handler, so it exists before any event can
	 * arrive.
	 */
	Handler toastHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		// 获取验证码
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getMobVerificationCode();
			}
		});
		// 手机号输入监听
		etUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// 验证码输入监听
		etWriteCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Until a code has been delivered, typing in this field never enables the next
				// button; after delivery, four or more characters enable it.
				if(isGetCode) {
					if (s.length() > 3) {
						btnNext.setClickable(true);
						btnNext.setBackgroundResource(R.drawable.shape_bg_circle_user_green);
					} else {
						btnNext.setClickable(false);
						btnNext.setBackgroundResource(R.drawable.shape_bg_circle_user_green);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// 下一步
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitMobVerificationCode();
			}
		});

		// The next button starts out disabled and is enabled only by the code field's watcher
		// above.
		btnNext.setClickable(false);
		// 验证码初始化
		eventHandler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {

				// Any result other than RESULT_COMPLETE is treated as a failure, and data is cast
				// to Throwable.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
						progressDialog.dismiss();
						// Registration is posted only after the SDK confirms the submitted code.
						onRefreshData();
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						progressDialog.dismiss();
						thread = new Thread(new ClassTime());
						thread.start();
						// The resend button stays disabled until ClassTime finishes its countdown
						// and re-enables it.
						btnGetCode.setClickable(false);
						isGetCode = true;
					} 
				} else {
					try {
						((Throwable) data).printStackTrace();
						progressDialog.dismiss();
						Message msg=new Message();
						Bundle bundle=new Bundle();
						// The error message is parsed as JSON and its "description" field is
						// shown; if the message is not JSON or lacks that field, the exception is
						// caught and no toast appears.
						JSONObject jsonObj = new JSONObject(((Throwable) data).getMessage());
						bundle.putString("description", jsonObj.get("description").toString());
						msg.setData(bundle);
						toastHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		toastHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				ViewTools.showShortToast(aContext,msg.getData().getString("description"));
				// Returning false lets the Handler go on to its own handleMessage as well.
				return false;
			}
		});

	}
	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_regist_data);

	}

	@Override
	protected void LoadData() {
	}

	@Override
	protected void initViewVisible() {
		// 标题
        tvCenterHint.setText(this.getResources().getString(R.string.user_regist));

	}
	/**
	 * 注册验证码监听开启
	 */

	@Override
	public void onResume() {
		super.onResume();
		// The SMS handler is registered only between onResume and onPause, so results are handled
		// only while the activity is in the foreground.
		SMSSDK.registerEventHandler(eventHandler);
	}

	/**
	 * 注册验证码监听关闭
	 */
	@Override
	public void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(eventHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			// Interrupting the countdown makes ClassTime's sleep throw, and run returns at once
			// without resetting the button or time.
			thread.interrupt();
		}
	}

	/**
	 * 判断验证码是否正确
	 */
	private void submitMobVerificationCode() {
		// phone is set only in getMobVerificationCode, so it stays empty until a code has been
		// requested.
		if (TextUtils.isEmpty(phone)) {
			ViewTools.showShortToast(aContext, "请输入手机号");
		} else if (!PhoneTools.isMobileNO(phone)) {
			ViewTools.showShortToast(aContext, "请输入正确的手机号");
		} else {
			validcode = etWriteCode.getText().toString().trim();
			if (TextUtils.isEmpty(validcode)) {
				ViewTools.showShortToast(aContext, "请输入验证码");
			} else {
				progressDialog = ViewTools.showLoading(aContext, "正在验证");
				// The code is read from the field again here. The country code has already lost
				// its "+" prefix in getMobVerificationCode.
				SMSSDK.submitVerificationCode(code, phone,
						etWriteCode.getText().toString().trim());
			}
		}
	}

	/**
	 * 获取手机验证码
	 */
	private void getMobVerificationCode() {
		// Removes every whitespace character, e.g. "138 0013 8000" becomes "13800138000".
		phone = etUserName.getText().toString().trim().replaceAll("\\s*", "");
		// The first request turns "+86" into "86"; later calls leave it alone because it no longer
		// starts with "+".
		if (code.startsWith("+")) {
			code = code.substring(1);
		}
		if (TextUtils.isEmpty(phone)) {
			ViewTools.showShortToast(aContext, "请输入手机号");
		} else {
			progressDialog = ViewTools.showLoading(aContext, "正在获取验证码");
			SMSSDK.getVerificationCode(code, phone);
		}
	}

	/**
	 * 校验数据是否为空
	 */
	private boolean validateDataIsNull(EditText etText, String dataType) {
		// Returns true when the field is empty, after showing "<dataType>不能为空" and moving focus to
		// that field, so callers stop at the first empty field.
		boolean isNull = false;
		if (UtilTools.isNullOrEmpty(etText.getText().toString())) {
			ViewTools.showShortToast(aContext, dataType + "不能为空");
			isNull = true;
			etText.requestFocus();
		}
		return isNull;
	}

	/**
	 * 校验数据
	 */
	public boolean validate() {
		if (validateDataIsNull(etUserName, "手机号")) {
			return false;
		}
		if (validateDataIsNull(etPassword, "密码")) {
			return false;
		}
		if (validateDataIsNull(etNickName, "昵称")) {
			return false;
		}
		// The length rules check the raw field text: username and password must be 6 to 20
		// characters and the nickname 1 to 24. An 11-digit phone number passes.
		if (etUserName.getText().toString().length() < 6) {
			ViewTools.showShortToast(aContext, "用户名至少需要6位");
			return false;
		}else if(etPassword.getText().toString().length() < 6) {
			ViewTools.showShortToast(aContext, "密码至少需要6位");
			return false;
		}else if (etUserName.getText().toString().length() > 20) {
			ViewTools.showShortToast(aContext, "用户名最多20位");
			return false;
		}else if(etPassword.getText().toString().length() > 20) {
			ViewTools.showShortToast(aContext, "密码最多20位");
			return false;
		}else if(etNickName.getText().toString().length() == 0) {
			ViewTools.showShortToast(aContext, "昵称不能为空");
			return false;
		}else if(etNickName.getText().toString().length() > 24) {
			ViewTools.showShortToast(aContext, "昵称最多24位");
			return false;
		}
		return true;
	}

	/**
	 * 请求注册提交数据
	 */
	private void onRefreshData() {
		if (validate()) {
			JSONObject bean =new JSONObject();
			try {
				// The username is the stripped phone captured when the code was requested, not the
				// field's current text.
				bean.put("username",phone);
				bean.put("password",etPassword.getText().toString());
				bean.put("nickname",etNickName.getText().toString());
				new RegisterRequest().execute(CommonRequestUrl.RegisterService, bean);
			} catch (Exception e) {
				e.printStackTrace();
				ViewTools.showShortToast(aContext, "注册请求失败");
			}
		}
	}

	/**
	 * 注册请求实体类
	 */
	class RegisterRequest extends BaseRequestPost {

		public RegisterRequest() {
			// The same progressDialog field is reused by the SMS flow, so each stage replaces the
			// dialog the previous one dismissed.
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(aContext, "提交数据中...");
					progressDialog.setCanceledOnTouchOutside(false);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						JSONObject jsonResult = new JSONObject(responseInfo.result);
						// "1" means registered, "2" shows the server's message, and "3" shows the
						// message with a server-error suffix. Any other value only dismisses the
						// dialog.
						if (jsonResult != null&& "1".equals(jsonResult.getString("result"))) {

							ViewTools.showShortToast(aContext, "注册成功");
							// 将注册信息写入缓存
							LoginUserBean loginUserBean=new LoginUserBean();
							// The server's userid string is converted to an int and stored with
							// the locally entered name, password and nickname.
							loginUserBean.setUserid(NumberTools.stringToInt(UtilTools.getJSONString("userid",jsonResult)));
							loginUserBean.setUsername(phone);
							loginUserBean.setPassword(etPassword.getText().toString());
							loginUserBean.setNickname(etNickName.getText().toString());
							BaseApplication.setLoginUserBean(loginUserBean);
							UtilTools.setSPFromLoginUserBean(aContext,loginUserBean);
							// 直接登录并关闭页面
							aContext.finish();
						}else if (jsonResult != null&& "2".equals(jsonResult.getString("result"))){
							ViewTools.showShortToast(aContext, jsonResult.getString("message"));
						}else if(jsonResult != null&& "3".equals(jsonResult.getString("result"))){
							ViewTools.showShortToast(aContext, jsonResult.getString("message") + "服务器错误！");
						}

					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "注册请求失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "网络请求失败");
				}
			});
		}
	}

	/**
	 * Shared between the countdown thread, which decrements it, and the runnables posted to
	 * mHandler, which read it when they run.
	 */
	private int time = RETRY_INTERVAL;

	private Thread thread;

	/**
	 * This handler is created while the activity is built, so the posted label updates run on that
	 * thread's looper rather than on the countdown thread.
	 */
	private Handler mHandler = new Handler();

	class ClassTime implements Runnable {

		@Override
		public void run() {
			// Starting from 60, the first pass shows "59s" and the last shows "0s"; one more
			// second passes before the label resets.
			while (time > 0) {
				time--;
				mHandler.post(new Runnable() {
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
				public void run() {
					btnGetCode.setText("重新获取");
					btnGetCode.setClickable(true);
				}
			});
			// Restoring the interval lets the next code request count a full 60 seconds again.
			time = RETRY_INTERVAL;
		}
	}

}
