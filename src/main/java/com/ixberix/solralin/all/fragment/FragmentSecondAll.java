/*
 * Shows a three-tab pager like FragmentFirstAll, but with its own titles and
 * FragmentSecondPagerAdapter, reusing the fragment_first_all layout. The wiring happens inside
 * initView right after the views are found, so initData must already have filled newsClasslist.
 * rootView and mPager are static, so every instance overwrites them and they point to the last one
 * created.
 */
package com.ixberix.solralin.all.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.viewpager.extensions.ScrollingTabsView;
import com.astuetz.viewpager.extensions.TabsAdapter;
import com.ixberix.solralin.adapter.FragmentSecondPagerAdapter;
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
public class FragmentSecondAll extends BaseFragment {
	private static View rootView;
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
		// Numbers 1 to 3 are passed twice per entry; the titles are 分类, 专题 and 影廊.
		newsClasslist.add(new NNewsclassBean(1, 1, "分类"));
		newsClasslist.add(new NNewsclassBean(2, 2, "专题"));
		newsClasslist.add(new NNewsclassBean(3, 3, "影廊"));
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_first_all, container, false);
		mPager = (CustomViewPager) rootView.findViewById(R.id.mpager);
		mScrollingTabs = (ScrollingTabsView) rootView.findViewById(R.id.scrolling_tabs);

		// Runs before the view is returned, so the pager and tabs are wired before onCreateView
		// completes.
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

		// The child fragment manager keeps the page fragments nested in this fragment.
		mPagerAdapter = new FragmentSecondPagerAdapter(getChildFragmentManager(), newsClasslist);
		mPager.setAdapter(mPagerAdapter);
		// The cast requires aContext from BaseFragment to be a FragmentActivity.
		mScrollingTabsAdapter = new ScrollingTabsAdapter((FragmentActivity) aContext, newsClasslist);
		mScrollingTabs.setAdapter(mScrollingTabsAdapter);
		// Linked only after both adapters are set.
		mScrollingTabs.setViewPager(mPager);
		mPager.setVisibility(View.VISIBLE);
		mScrollingTabs.setVisibility(View.VISIBLE);
	}

}
