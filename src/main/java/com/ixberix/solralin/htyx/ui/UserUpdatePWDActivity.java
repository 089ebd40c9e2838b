/*
 * Lets a logged-in user change their password. A submit click runs validate, which checks the
 * three fields and shows a toast for the first rule that fails. Only when every rule passes does
 * it build a JSON body with the user id, old password and new password, and post it through
 * UpdatePWDRequest. The request callback owns the progressDialog field, opening it in onStart and
 * closing it on success or failure, then maps the server's result code to a toast. Code "1" also
 * refreshes the stored login user from the reply and jumps to the main screen. onCreate fills in
 * the labels through LoadData, and initData reads the "flag" intent extra.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONObject;

public class UserUpdatePWDActivity extends BaseActivity {

	@ViewInject(R.id.ivBack)
	private ImageView ivBack;

	@ViewInject(R.id.tvCenterHint)
	private TextView tvCenterHint;

	@ViewInject(R.id.tvRightHint)
	private TextView tvRightHint;

	@ViewInject(R.id.etOldPsw)
	private EditText etOldPassword;

	@ViewInject(R.id.etPassword)
	private EditText etPassword;

	@ViewInject(R.id.etRepeat)
	private EditText etRepeat;

	@ViewInject(R.id.tvOldPsw)
	private TextView tvOldPassword;

	@ViewInject(R.id.tvPassword)
	private TextView tvPassword;

	@ViewInject(R.id.tvRepeat)
	private TextView tvRepeat;

	@ViewInject(R.id.btnSubMit)
	private Button btnsubmit;

	private String flag;

	/**
	 * Does nothing unless validate passes, and validate has already shown the reason. Any
	 * exception while building the JSON or starting the request is caught here and reported as a
	 * generic failure toast.
	 */
	@OnClick(R.id.btnSubMit)
	public void onClickbtnmodify(View view) {
		if (validate()) {
			try {
				// The repeat field is not sent; it only serves the equality check in validate.
				JSONObject params = new JSONObject();
				params.put("userid", BaseApplication.getLoginUserBean()
						.getUserid());
				params.put("oldpassword", etOldPassword.getText().toString());
				params.put("password", etPassword.getText().toString());
				new UpdatePWDRequest().execute(CommonRequestUrl.UpdatePasswordService,
						params);

			} catch (Exception e) {
				e.printStackTrace();
				ViewTools.showShortToast(aContext, "修改请求失败");
			}
		}

	}

	/**
	 * Shared by the callback methods: assigned in onStart, dismissed in onSuccess and onFailure.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Binds the activity's mHttpUtils to a callback that drives the progress dialog and translates
	 * the reply; each submit creates a new instance.
	 */
	class UpdatePWDRequest extends BaseRequestPost {

		public UpdatePWDRequest() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(
							aContext, "正在修改密码...");
					progressDialog.setCanceledOnTouchOutside(false);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						// A body that is not JSON, or that lacks a "result" key or a needed
						// "message" key, throws here or in getString and falls to the catch below,
						// which shows the generic failure toast.
						JSONObject jsonResult = new JSONObject(
								responseInfo.result);
						// Result "1" means success, "2" carries a server message shown as is, and
						// "3" adds a server-error suffix to the message. Any other code shows no
						// toast and leaves the user on this screen.
						if (jsonResult != null
								&& "1".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext,
									"密码修改成功");
							// The success reply becomes the new stored login user data before the
							// screen is left.
							UtilTools.setLoginUserBean(jsonResult);
							JumpTools.JumpToMain(aContext);
						} else if (jsonResult != null
								&& "2".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext,
									jsonResult.getString("message"));
						} else if (jsonResult != null
								&& "3".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext,
									jsonResult.getString("message")
											+ "服务器错误！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext,
								"修改失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The null check covers a failure reported while progressDialog is still
					// unassigned.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ViewTools.showShortToast(aContext, "网络请求失败");
				}
			});
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Labels are filled after super.onCreate, so the @ViewInject fields must be bound by then.
		// The back icon simply finishes this screen.
		LoadData();
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserUpdatePWDActivity.this.finish();
			}
		});
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_changepwd);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so at most one toast appears: new
	 * and repeat not empty, then each of the three at least 6 characters, then each at most 20,
	 * then new equals repeat. The old password has no emptiness check, so an empty one fails as
	 * shorter than 6. Example: old "abc123", new "abcdefg" and repeat "abcdefh" pass every length
	 * rule (6, 7, 7) and fail only at the mismatch.
	 */
	public boolean validate() {
		boolean return_value = true;
		if (validateDataIsNull(etPassword, "密码") || validateDataIsNull(etRepeat, "确认密码")) {
			return_value = false;
		} else if (etOldPassword.getText().toString().length() < 6) {
			ViewTools.showShortToast(aContext, "旧密码至少需要6位");
			return_value = false;
		} else if (etPassword.getText().toString().length() < 6) {
			ViewTools.showShortToast(aContext, "密码至少需要6位");
			return_value = false;
		} else if (etRepeat.getText().toString().length() < 6) {
			ViewTools.showShortToast(aContext, "确认密码至少需要6位");
			return_value = false;
		} else if (etOldPassword.getText().toString().length() > 20) {
			ViewTools.showShortToast(aContext, "旧密码最多20位");
			return_value = false;
		} else if (etPassword.getText().toString().length() > 20) {
			ViewTools.showShortToast(aContext, "密码最多20位");
			return_value = false;
		} else if (etRepeat.getText().toString().length() > 20) {
			ViewTools.showShortToast(aContext, "确认密码最多20位");
			return_value = false;
		} else if (!etPassword.getText().toString()
				.equals(etRepeat.getText().toString())) {
			ViewTools.showShortToast(aContext,
					"两次输入的密码不一致");
			return_value = false;
		}
		return return_value;
	}

	/**
	 * Returns true when the field is empty, after showing a "cannot be empty" toast built from
	 * fieldName and moving focus to the field. False means the field has content.
	 */
	private boolean validateDataIsNull(EditText etText, String fieldName) {
		boolean flag = false;
		if (UtilTools.isNullOrEmpty(etText.getText().toString())) {
			ViewTools.showShortToast(aContext, fieldName + "不能为空");
			etText.requestFocus();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void initData() {
		// Stored in the flag field; it is null when the extra is absent.
		flag = getIntent().getStringExtra("flag");
	}

	@Override
	protected void initViewVisible() {
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {

		tvCenterHint.setText("修改密码");
		tvOldPassword.setText("旧  密  码：");
		tvPassword.setText("新  密  码：");
		tvRepeat.setText("确认密码：");
		btnsubmit.setText("提交");
	}

}
