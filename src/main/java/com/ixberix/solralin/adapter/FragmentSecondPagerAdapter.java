package com.ixberix.solralin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixberix.solralin.all.fragmentitems.FragmentSecondCategory;
import com.ixberix.solralin.all.fragmentitems.FragmentSecondTopic;
import com.ixberix.solralin.all.fragmentitems.FragmentSecondGallery;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.NNewsclassBean;

import java.util.List;

/**
 * Pages of the discover tab: categories (1), topics (2) and galleries (3),
 * picked by the id of each NNewsclassBean in the tab list.
 */
public class FragmentSecondPagerAdapter extends FragmentStatePagerAdapter {
	private List<BaseBean> list;

	public FragmentSecondPagerAdapter(FragmentManager fm, List<BaseBean> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		switch (((NNewsclassBean) list.get(position)).getId()) {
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

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Pages are kept once made, so their loaded lists survive swiping away.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
