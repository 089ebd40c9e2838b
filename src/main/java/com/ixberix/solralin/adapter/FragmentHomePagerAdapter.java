/*
 * Supplies the home tab's ViewPager. getCount follows the tab list, and getItem casts the entry at
 * a position to NNewsclassBean and lets page turn its id into a new fragment. page is the one hook
 * subclasses override to give another tab bar its own pages, so the list must hold only
 * NNewsclassBean entries.
 */
package com.ixberix.solralin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.ixberix.solralin.all.fragmentitems.FragmentFirstRecommend;
import com.ixberix.solralin.all.fragmentitems.FragmentFirstAttention;
import com.ixberix.solralin.all.fragmentitems.FragmentFirstNew;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.NNewsclassBean;

import java.util.List;

/**
 * Pages of the home tab: recommended (1), following (2) and newest (3),
 * picked by the id of each NNewsclassBean in the tab list.
 */
public class FragmentHomePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Held by reference from the caller, so the count follows the list's size at each call.
	 */
	private List<BaseBean> list;

	public FragmentHomePagerAdapter(FragmentManager fm, List<BaseBean> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return page(((NNewsclassBean) list.get(position)).getId());
	}

	/** The page for a tab id, or null for an unknown one. */
	protected Fragment page(int id) {
		switch (id) {
		case 1:
			return new FragmentFirstRecommend();
		case 2:
			return new FragmentFirstAttention();
		case 3:
			return new FragmentFirstNew();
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
