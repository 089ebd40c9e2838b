/*
 * Shows a four-tab message pager whose pages come from the inner MessageFragmentPagerAdapter.
 * initData builds the tab list with ids 1 to 4, and initView finds the views and calls
 * getNewsClassData to attach the pager adapter and tab strip to that list. getItem maps each tab's
 * id, not its position, to a page fragment. The static mPager lets the static TitleOnClickListener
 * switch pages, and it points at the pager of the last instance whose initView ran.
 */
package com.ixberix.solralin.all.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.ixberix.solralin.adapter.ScrollingTabsAdapter;
import com.ixberix.solralin.all.fragmentitems.FragmentThirdCommentItem;
import com.ixberix.solralin.all.fragmentitems.FragmentThirdDynamicItem;
import com.ixberix.solralin.all.fragmentitems.FragmentThirdMessageItem;
import com.ixberix.solralin.all.fragmentitems.FragmentThirdNotifyItem;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.bean.NNewsclassBean;
import com.ixberix.solralin.view.CustomViewPager;
import com.ixberix.htyx.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentThird extends BaseFragment {

	private static View rootView;
	/**
	 * Static so that TitleOnClickListener, a static class, can reach it without an instance.
	 */
	private static CustomViewPager mPager;
	private ScrollingTabsView mScrollingTabs;
	private TabsAdapter mScrollingTabsAdapter;
	private PagerAdapter mPagerAdapter;
	private List<BaseBean> newsClasslist;
	private static FragmentActivity context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initData() {
		newsClasslist = new ArrayList<BaseBean>();
		// The ids 1 to 4 must match the cases in MessageFragmentPagerAdapter.getItem, and list
		// order sets tab order.
		newsClasslist.add(new NNewsclassBean(1, 1, "通知"));
		newsClasslist.add(new NNewsclassBean(2, 2, "私信"));
		newsClasslist.add(new NNewsclassBean(3, 3, "评论"));
		newsClasslist.add(new NNewsclassBean(4, 4, "动态"));
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_first_all, container, false);
		mPager = (CustomViewPager) rootView.findViewById(R.id.mpager);
		mScrollingTabs = (ScrollingTabsView) rootView.findViewById(R.id.scrolling_tabs);
		// Needs newsClasslist from initData and both views found just above.
		getNewsClassData();
		return rootView;
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void LoadData() {
	}

	private void getNewsClassData() {

		// The child fragment manager keeps the message pages nested in this fragment.
		mPagerAdapter = new MessageFragmentPagerAdapter(getChildFragmentManager(), newsClasslist);
		mPager.setAdapter(mPagerAdapter);
		mScrollingTabsAdapter = new ScrollingTabsAdapter((FragmentActivity) aContext, newsClasslist);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		mScrollingTabs.setViewPager(mPager);
		mPager.setVisibility(View.VISIBLE);
		mScrollingTabs.setVisibility(View.VISIBLE);
	}

	public static void hiddenLoadReload() {
	}

	/**
	 * viewpager适配器
	 */
	public class MessageFragmentPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The same list the tab strip uses.
		 */
		List<BaseBean> list;

		public MessageFragmentPagerAdapter(FragmentManager fm, List<BaseBean> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Picks the page by the entry's id: position 2 holds id 3, which gives
			// FragmentThirdCommentItem; an id outside 1 to 4 leaves fragment null.
			NNewsclassBean bean = (NNewsclassBean) list.get(position);
			switch (bean.getId()) {
			case 1:
				fragment = new FragmentThirdNotifyItem();
				break;
			case 2:
				fragment = new FragmentThirdMessageItem();
				break;
			case 3:
				fragment = new FragmentThirdCommentItem();
				break;
			case 4:
				fragment = new FragmentThirdDynamicItem();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// There is no null guard, so the list must be set before the pager asks for a count.
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	/**
	 * Stores a fixed page index at construction; a tap moves the static mPager to it, so initView
	 * must have set mPager first.
	 */
	public static class TitleOnClickListener implements View.OnClickListener {
		private int index = 0;

		public TitleOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

}
