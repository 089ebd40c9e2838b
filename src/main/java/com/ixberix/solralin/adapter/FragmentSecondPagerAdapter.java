/*
 * Reuses the home adapter's paging and kept pages and changes only the mapping from id to
 * fragment, so tab ids 1 to 3 here lead to the discover pages.
 */
package com.ixberix.solralin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ixberix.solralin.all.fragmentitems.FragmentSecondCategory;
import com.ixberix.solralin.all.fragmentitems.FragmentSecondTopic;
import com.ixberix.solralin.all.fragmentitems.FragmentSecondGallery;
import com.ixberix.solralin.base.BaseBean;

import java.util.List;

/**
 * Pages of the discover tab: categories (1), topics (2) and galleries (3), picked by the id of
 * each NNewsclassBean in the tab list and kept once made, as the home tab's are.
 */
public class FragmentSecondPagerAdapter extends FragmentHomePagerAdapter {

	public FragmentSecondPagerAdapter(FragmentManager fm, List<BaseBean> list) {
		super(fm, list);
	}

	@Override
	protected Fragment page(int id) {
		// Any id other than 1, 2 or 3 gives null, as in the home adapter.
		switch (id) {
		case 1:
			return new FragmentSecondCategory();
		case 2:
			return new FragmentSecondTopic();
		case 3:
			return new FragmentSecondGallery();
		default:
			return null;
		}
	}
}
