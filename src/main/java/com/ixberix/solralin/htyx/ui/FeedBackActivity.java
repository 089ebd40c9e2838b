/*
 * Collects feedback text plus the phone and email fields and posts them as JSON to the report
 * service. A submit click first runs viladate, which rejects empty feedback with a toast.
 * onClickSubmit then prefixes the text with a fixed tag and a colon, builds the JSON object and
 * passes it, with the service URL, to SubmitFeedbackRequest. That request's callback reports
 * progress and outcome through toasts, re-enables the input fields, and closes the screen when the
 * server answers with result "1".
 */
package com.ixberix.solralin.htyx.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.etFeedback)
	private EditText etFeedBack;
	@ViewInject(R.id.btnSubmit)
	private Button btnSubmit;
	@ViewInject(R.id.etEmail)
	private EditText etEmail;
	@ViewInject(R.id.etPhone)
	private EditText etPhone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LoadData writes to an injected title view, so it is called only after super.onCreate has
		// returned.
		LoadData();
	}

	@Override
	protected void initData() {
	}

	@OnClick(R.id.btnLeft)
	public void onClickGoback(View view) {
		finish();
	}

	@OnClick(R.id.btnSubmit)
	public void onClickSubmit(View view) {
		// 提交反馈信息
		if (viladate()) {
			JSONObject jsonparams = new JSONObject();
			try {
				// For typed text "abc", content becomes the fixed prefix, then ":", then "abc".
				String content = "来自android";
				content += ":"+etFeedBack.getText().toString();
				jsonparams.put("content", content);
				// Phone and email are sent exactly as typed and may be empty strings, because only
				// the feedback text is validated.
				jsonparams.put("phone", etPhone.getText().toString());
				jsonparams.put("email", etEmail.getText().toString());
				try {
					// Any exception from building or starting the request is only printed here, so
					// the user gets no toast in that case.
					new SubmitFeedbackRequest().execute(
							CommonRequestUrl.AddReportService, jsonparams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				ViewTools.showShortToast(aContext, "网络错误");
				e.printStackTrace();
			}
		}
	}

	/**
	 * eventType is never read: every title-bar event hides the keyboard of the feedback field's
	 * window and then finishes the activity.
	 */
	protected void handlerTitleBarEvent(int eventType) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the screen closes.
		imm.hideSoftInputFromWindow(
				etFeedBack.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		aContext.finish();
	}

	/**
	 * 反馈信息提交请求
	 */
	class SubmitFeedbackRequest extends BaseRequestPost {

		/**
		 * The request is bound to the activity's shared mHttpUtils and to an anonymous callback;
		 * onClickSubmit supplies the URL and the JSON body through execute.
		 */
		public SubmitFeedbackRequest() {

			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					ViewTools.showShortToast(aContext, "反馈信息正在提交...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The fields are re-enabled on every successful HTTP response, before the body
					// is parsed.
					setIsEnable(true);
					try {
						if (responseInfo != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// getString throws JSONException when "result" is absent; the catch
							// below then shows the failure toast.
							if ("1".equals(jsonObject.getString("result"))) {
								ViewTools.showShortToast(aContext, "反馈信息已提交");
								aContext.finish();
							}
							// A second read of "result" handles the value "2" by showing the
							// server's "message" text. For "1" the screen closes after the first
							// toast, and any other value shows nothing.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												jsonObject).toString());
							}

						} else {
							// A null response info counts as a failed submission.
							ViewTools.showShortToast(aContext, "反馈信息提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "反馈信息提交失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On a transport failure only a toast is shown, and the enabled state of the
					// fields is left as it is.
					ViewTools.showShortToast(aContext, "反馈信息提交失败");
				}

			});
		}
	}
	
	public boolean viladate(){
		// Only an exactly empty string is rejected, so text made only of spaces passes.
		if(etFeedBack.getText().toString().equals("")){
			ViewTools.showShortToast(aContext, "请输入您要反馈的内容");
			return false;
		}
		return true;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback);
	}

	/**
	 * 修改可操作性
	 * 
	 * @param isEnable
	 */
	private void setIsEnable(boolean isEnable) {
		// All three inputs and the submit button are switched together, so the form is either
		// fully editable or fully locked.
		etFeedBack.setEnabled(isEnable);
		etEmail.setEnabled(isEnable);
		etPhone.setEnabled(isEnable);
		btnSubmit.setEnabled(isEnable);
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {
		tvCenterTitle.setText("用户反馈");
	}
}
