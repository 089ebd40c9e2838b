/*
 * Runs a step-by-step password recovery screen with three panels (username, email and message),
 * and exactly one panel is visible at a time. pagerInfo records which panel is visible. LoadData
 * opens the username panel, and each Next click passes pagerInfo to toNext, which validates that
 * panel's field before acting. The username step accepts 6 to 20 characters and then moves to the
 * email step. The email step needs a non-empty, well-formed address and then puts the username and
 * email into a JSON object.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	
	/**
	 * 下一步按钮
	 */
	@ViewInject(R.id.btnNext)
	private Button btnNext;

	@ViewInject(R.id.LlUserName)
	private LinearLayout LlUserName;

	@ViewInject(R.id.etUserName)
	private EditText etUserName;

	@ViewInject(R.id.LlEmail)
	private LinearLayout LlEmail;

	@ViewInject(R.id.etEmail)
	private EditText etEmail;

	@ViewInject(R.id.LlMessage)
	private LinearLayout LlMessage;

	@ViewInject(R.id.tvMessage)
	private TextView tvMessage;
	ProgressDialog progressDialog;

	/**
	 * 当前显示的信息
	 */
	private int pagerInfo = 0;

	/*显示默认输入框*/
	private static final int PAGER_USERNAME = 1;
	/*显示下一步*/
	private static final int PAGER_EMAIL = 2;
	/**
	 * toNext has no case for this panel, and switchToPager hides Next while it is shown.
	 */
	private static final int PAGER_MESSAGE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
	}

	@Override
	protected void initData() {
	}

	@OnClick(R.id.btnLeft)
	public void onClick(View v) {
		finish();
	}

	@OnClick(R.id.btnNext)
	public void onClickNext(View v) {
		// The action depends only on pagerInfo, not on which panel the user believes is visible,
		// so the two must be kept in step through switchToPager.
		toNext(pagerInfo);
	}

	/**
	 * 为正在显示的内容配置下一步所执行的动作
	 * 
	 * @param curPager
	 */
	private void toNext(int curPager) {
		switch (curPager) {
		case PAGER_USERNAME: // 用户名提交
			if (validateUserName()) {
				// The username panel is hidden but keeps its text, and the email step later reads
				// that text.
				switchToPager(PAGER_EMAIL);
			}
			break;

		case PAGER_EMAIL:// 邮件地址
			if (validateEmail()) {
				try {
					JSONObject params = new JSONObject();
					params.put("username", etUserName.getText().toString());
					params.put("email", etEmail.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
					ViewTools.showShortToast(aContext, "网络错误");
				}
			}
			break;
		}

	}

	/*
	 * 切换至其他界面
	 */
	private void switchToPager(int pager) {
		// Each case shows one panel, sets the other two to GONE and records the panel in
		// pagerInfo; an unknown value changes nothing.
		switch (pager) {
		case PAGER_USERNAME: // 用户名
			LlUserName.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);

			LlEmail.setVisibility(View.GONE);
			LlMessage.setVisibility(View.GONE);

			pagerInfo = PAGER_USERNAME;
			break;

		case PAGER_EMAIL: // 邮件地址
			LlEmail.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			
			LlUserName.setVisibility(View.GONE);
			LlMessage.setVisibility(View.GONE);
			pagerInfo = PAGER_EMAIL;
			break;

		case PAGER_MESSAGE: // 提示信息显示
			LlMessage.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
			
			LlUserName.setVisibility(View.GONE);
			LlEmail.setVisibility(View.GONE);
			pagerInfo = PAGER_MESSAGE;
			break;
		}
	}

	/**
	 * @Description 用户名是否输入正确
	 */
	public boolean validateUserName() {
		boolean flag = true;
		if (validateDataIsNull(etUserName, "用户名")) {
			flag = false;
		} else {
			// The length checks run only after the empty check has passed. For example, "abcde" (5
			// chars) and a 21-char name are rejected, while 6 through 20 chars pass.
			if (etUserName.getText().toString().length() < 6) {
				ViewTools.showShortToast(aContext, "用户名至少需要6位");
				flag = false;
			} else if (etUserName.getText().toString().length() > 20) {
				ViewTools.showShortToast(aContext, "用户名最多20位");
				flag = false;
			}
		}

		return flag;
	}


	
	public boolean validateEmail(){
		boolean ret = true;
		// validateDataIsNull returns true for a missing value, so a true result here means the
		// email fails validation.
		if(validateDataIsNull(etEmail, "电子邮箱")){
			ret = false;
		}else{
			// 验证是否为邮件格式
			if (!"".equals(etEmail.getText().toString())
					&& !UtilTools.isEmail(etEmail.getText().toString())) {
				ViewTools.showShortToast(aContext, "邮箱地址格式不正确");
				ret = false;
			}
		}
		
		return ret;
	}

	/**
	 * @Description 输入框是否为空
	 */
	private boolean validateDataIsNull(EditText editText, String name) {
		// Returns true when UtilTools treats the text as null or empty, which means failure. In
		// that case it also shows a toast made of the field name plus a fixed suffix and moves
		// focus to the field.
		boolean flag = false;
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_forgetpassword);
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {
		// The username panel is shown first so that pagerInfo holds a valid value before any Next
		// click.
		switchToPager(PAGER_USERNAME);
		tvCenterTitle.setText("密码找回");
	}
}
