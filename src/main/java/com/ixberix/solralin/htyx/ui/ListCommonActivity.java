/*
 * Hosts a single FragmentListCommon inside the container of the user-center layout. LoadData,
 * called from onCreate after super.onCreate, replaces whatever is in that container with a fresh
 * instance and commits the transaction.
 */
package com.ixberix.solralin.htyx.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixberix.solralin.all.fragmentitems.FragmentListCommon;
import com.ixberix.solralin.base.BaseFragmentActivity;
import com.ixberix.htyx.R;

public class ListCommonActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化数据
		LoadData();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_usercenter);
	}

	@Override
	protected void initViewVisible() {
		
	}

	@Override
	protected void LoadData() {
		Fragment fragment = null;
		FragmentTransaction fragmentTransaction = null;
		// A new fragment is created on each call, so calling LoadData again swaps out the previous
		// instance.
		fragment = new FragmentListCommon();
		fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.Fragment4Container2, fragment);
		if (fragment != null) {
			fragmentTransaction.hide(fragment);
		}
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
	}

}
