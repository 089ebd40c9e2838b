/*
 * Prepares the context, HTTP client, inflater and image loader once the fragment is attached, then
 * builds the view in a fixed order each time the view is created.
 */
package com.ixberix.solralin.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solralin.xutils.HttpUtils;
import com.solralin.xutils.ViewUtils;

/**
 * Base of the app's fragments. The fields are set on attach, so an onCreateView of a subclass can
 * use them. onCreateView runs initData, then initView (which returns the root view), then fills
 * the @ViewInject fields and @OnClick methods from that root, then initViewVisible. LoadData is
 * left to each fragment to call.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity aContext;
	protected HttpUtils mHttpUtils;
	protected LayoutInflater mInflater;
	protected ImageLoader imageLoader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		aContext = activity;
		mHttpUtils = new HttpUtils();
		mInflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every view creation, which happens again when the fragment comes back from the
		// back stack, so initData may run more than once for one instance.
		initData();
		View rootView = initView(inflater, container, savedInstanceState);
		// A fragment has no content view of its own, so injection looks up the ids inside the root
		// that initView returned, and the injected views must lie inside that root.
		ViewUtils.inject(this, rootView);
		initViewVisible();
		return rootView;
	}

	protected abstract void initData();

	protected abstract View initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected abstract void initViewVisible();

	protected abstract void LoadData();
}
