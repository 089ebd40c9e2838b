/*
 * Gives each screen its context, HTTP client, inflater and image loader before any of its own
 * hooks run, then calls those hooks in a fixed order.
 */
package com.ixberix.solralin.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.ViewUtils;

/**
 * Base of the app's screens. onCreate runs initData, then initView (which sets the content view),
 * then fills the @ViewInject fields and @OnClick methods, then initViewVisible. LoadData is left
 * to each screen to call.
 */
public abstract class BaseActivity extends Activity {

	protected Activity aContext;
	protected HttpUtils mHttpUtils;
	protected LayoutInflater mInflater;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aContext = this;
		mHttpUtils = new HttpUtils();
		mInflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance();
		initData();
		initView();
		// Injection needs the content view that initView sets, and initViewVisible runs after it
		// so the injected fields are no longer null there.
		ViewUtils.inject(this);
		initViewVisible();
	}

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void initViewVisible();

	protected abstract void LoadData();
}
