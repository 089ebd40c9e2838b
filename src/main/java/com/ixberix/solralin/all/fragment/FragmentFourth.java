/*
 * Shows UserInfoFragment in Fragment4Container when the user is logged in, and otherwise leaves
 * the container as it is. initData stores the host activity in the static mActivity, so the static
 * setCurrentFragment can be called without an instance. onActivityCreated calls it with auto set
 * so the login state is checked.
 */
package com.ixberix.solralin.all.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.htyx.R;

public class FragmentFourth extends BaseFragment {

	private View rootView;
	/**
	 * Static, so it holds the most recently initialised host; setCurrentFragment reads it and
	 * needs initData to have run first.
	 */
	public static FragmentActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setCurrentFragment(true, false);

	}

	@Override
	protected void initData() {
		mActivity = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_fourth, container, false);
		return rootView;
	}

	@Override
	protected void initViewVisible() {
	}

	/**
	 * With auto set, the login state comes from UtilTools.isLogin(). Otherwise the isLogin
	 * argument is used. When the check fails, mFragment stays null and the container is left
	 * as it is.
	 */
	public static void setCurrentFragment(boolean auto, boolean isLogin) {
		Fragment mFragment = null;
		if (auto) {
			if (UtilTools.isLogin()) {
				mFragment = new UserInfoFragment();
			}
		} else {
			if (isLogin) {
				mFragment = new UserInfoFragment();
			}
		}
		if (mFragment == null) {
			return;
		}
		// replace removes whatever fragment the container holds and adds the new one.
		FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.Fragment4Container, mFragment);
		if (mFragment != null) {
			transaction.hide(mFragment);
		}
		transaction.show(mFragment);
		// Allowed to commit after the activity state is saved, in which case the change can be
		// lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void LoadData() {
	}
}
