/*
 * A static "about" screen: it shows the activity_about layout, titles it "关于我们" and makes the back
 * button visible. The back button finishes the activity.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.htyx.R;

public class AboutActivity extends BaseActivity {
	private ProgressDialog progressDialog;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.tvAbout)
	private TextView tvAbout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set once at creation; initData is empty, so no other content is loaded.
		LoadData();
	}

	/**
	 * Only the left button is handled, and the default branch ignores any other view.
	 */
	@OnClick({ R.id.btnLeft })
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);

	}

	@Override
	protected void LoadData() {
		tvCenterTitle.setText("关于我们");
	}

}
