/*
 * Always shows a new UserInfoFragment in Fragment4Container, with no login check. It runs once in
 * onActivityCreated and again on each resume while the host activity's intent carries a "camera"
 * extra. The static mActivity set in initData lets setCurrentFragment run without an instance.
 */
package com.ixberix.solralin.all.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.htyx.R;

public class FragmentFourthAll extends BaseFragment {

	private View rootView;
	public static FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setCurrentFragment();

	}

	@Override
	protected void initData() {
		mActivity = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The extra is not removed here, so each resume while it is present swaps in a fresh
		// fragment.
		if (getActivity().getIntent().hasExtra("camera")) {
			setCurrentFragment();
		}
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fourth, container, false);
		return rootView;
	}

	@Override
	protected void initViewVisible() {
	}

	public static void setCurrentFragment() {
		// A new instance per call, so any state in the previous one is dropped by the replace.
		Fragment mFragment = new UserInfoFragment();
		FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.Fragment4Container, mFragment);
		if (mFragment != null) {
			transaction.hide(mFragment);
		}
		transaction.show(mFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void LoadData() {
	}

}
