/*
 * Shows a swipeable pager with three fixed tabs, each page paired with a tab title. initData
 * builds the tab list, and initView inflates the layout and finds the pager and tab strip.
 * onActivityCreated then calls getNewsClassData to attach both adapters to that same list and link
 * the strip to the pager. initView must have run before onActivityCreated, since mPager is used
 * there.
 */
package com.ixberix.solralin.all.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.ixberix.solralin.adapter.FragmentHomePagerAdapter;
import com.ixberix.solralin.adapter.ScrollingTabsAdapter;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.bean.NNewsclassBean;
import com.ixberix.solralin.view.CustomViewPager;
import com.ixberix.htyx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动
 * 
 */
public class FragmentFirstAll extends BaseFragment {
	private View rootView;
	private CustomViewPager mPager;
	private FragmentActivity context;
	private ScrollingTabsView mScrollingTabs;
	private TabsAdapter mScrollingTabsAdapter;
	private PagerAdapter mPagerAdapter;
	/**
	 * Shared by the pager adapter and the tab adapter, so page i and tab i come from the same
	 * entry.
	 */
	private List<BaseBean> newsClasslist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All three callbacks are empty, so page changes trigger nothing in this fragment.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		getNewsClassData();
	}

	@Override
	protected void initData() {
		newsClasslist = new ArrayList<BaseBean>();
		// Each entry gets the same number in both numeric fields; the titles are 推荐, 关注 and 最新.
		newsClasslist.add(new NNewsclassBean(1, 1, "推荐"));
		newsClasslist.add(new NNewsclassBean(2, 2, "关注"));
		newsClasslist.add(new NNewsclassBean(3, 3, "最新"));
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_first_all, container,
				false);
		mPager = (CustomViewPager) rootView.findViewById(R.id.mpager);
		mScrollingTabs = (ScrollingTabsView) rootView.findViewById(R.id.scrolling_tabs);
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

		// The child fragment manager ties the page fragments to this fragment rather than to the
		// activity.
		mPagerAdapter = new FragmentHomePagerAdapter(getChildFragmentManager(), newsClasslist);
		mPager.setAdapter(mPagerAdapter);
		// aContext comes from BaseFragment and must be a FragmentActivity for this cast to
		// succeed.
		mScrollingTabsAdapter = new ScrollingTabsAdapter((FragmentActivity) aContext, newsClasslist);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		// Linking comes after both adapters are set, and both views are made visible only once
		// they are wired.
		mScrollingTabs.setViewPager(mPager);	
		mPager.setVisibility(View.VISIBLE);
		mScrollingTabs.setVisibility(View.VISIBLE);
	}
}
