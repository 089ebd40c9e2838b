/*
 * Shows the welcome layout for SHOW_TIME, then opens the main screen and finishes itself, so Back
 * from the main screen does not come back here. The delay is a Runnable posted to a Handler that
 * is bound to the main thread's looper when the activity is built.
 */
package com.ixberix.solralin.htyx.ui;

import android.os.Bundle;
import android.os.Handler;

import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.htyx.R;

/**
 * The welcome screen shown at each start after the guide; it goes on to the main screen by
 * itself.
 */
public class WelcomeActivity extends BaseActivity {
	/** How long the welcome screen stays, in milliseconds. */
	private static final long SHOW_TIME = 2000;
	private final Handler handler = new Handler();
	private final Runnable toMain = new Runnable() {
		@Override
		public void run() {
			JumpTools.JumpToMain(aContext);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
		// Posted once per onCreate, so a recreated activity posts its own Runnable and waits the
		// full two seconds again.
		handler.postDelayed(toMain, SHOW_TIME);
	}
}
