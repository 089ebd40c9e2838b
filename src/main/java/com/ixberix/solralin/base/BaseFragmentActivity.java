/*
 * Does for FragmentActivity screens what BaseActivity does, and also keeps the application object
 * from BaseApplication.getSelf in mApp before the hooks run.
 */
package com.ixberix.solralin.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.ViewUtils;

/**
 * Base of the screens that host fragments; the same steps as {@link BaseActivity}.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Activity aContext;
	protected BaseApplication mApp;
	protected HttpUtils mHttpUtils;
	protected LayoutInflater mInflater;
	protected ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aContext = this;
		mApp = BaseApplication.getSelf();
		mHttpUtils = new HttpUtils();
		mInflater = LayoutInflater.from(this);
		imageLoader = ImageLoader.getInstance();
		initData();
		initView();
		// Must follow initView, which sets the content view the injected ids are looked up in;
		// initViewVisible then sees the filled fields.
		ViewUtils.inject(this);
		initViewVisible();
	}

	protected abstract void initData();

	protected abstract void initView();

	protected abstract void initViewVisible();

	protected abstract void LoadData();
}
