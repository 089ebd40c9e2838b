/*
 * Puts a single UserInfoFragment into this activity's layout. LoadData builds it and hands it the
 * ARG_USERINFO flag. The fragment is committed only on a fresh start, so recreating the activity
 * never stacks a second copy on the restored one.
 */
package com.ixberix.solralin.htyx.ui;

import android.os.Bundle;

import com.ixberix.solralin.all.fragment.UserInfoFragment;
import com.ixberix.solralin.base.BaseFragmentActivity;
import com.ixberix.htyx.R;

/**
 * A user's centre on its own screen: UserInfoFragment, told that it has its own activity, shows
 * the user of the INTENT_USER_ID extra.
 */
public class UserCenterActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored fragment manager brings the fragment back by itself.
		if (savedInstanceState == null) {
			LoadData();
		}
	}

	@Override
	protected void initData() {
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
		// Needs the Fragment4Container2 view from activity_usercenter, which initView sets as
		// content, to exist before this runs. Using replace rather than add leaves exactly one
		// fragment in that container.
		UserInfoFragment fragment = new UserInfoFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean(UserInfoFragment.ARG_USERINFO, true);
		fragment.setArguments(arguments);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.Fragment4Container2, fragment).commit();
	}
}
