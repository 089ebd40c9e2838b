/*
 * Supplies a scrolling tab strip with one button per position, labelled with the NNewsclassBean's
 * class name.
 */
package com.ixberix.solralin.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.astuetz.viewpager.extensions.TabsAdapter;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.bean.NNewsclassBean;
import com.ixberix.htyx.R;

import java.util.List;

/**
 * 顶部Tabs适配器
 */
public class ScrollingTabsAdapter implements TabsAdapter {
	private Activity mContext;
	private List<BaseBean> list;
	public ScrollingTabsAdapter(Activity ctx, List<BaseBean> list) {
		mContext = ctx;
		this.list = list;
	}

	@Override
	public View getView(int position) {
		// A new button is inflated on every call, and none is reused.
		Button tab = (Button) mContext.getLayoutInflater().inflate(R.layout.tab_scrolling, null);
		// Positions past the end of the list keep the text that the layout defines.
		if (list != null && position < list.size()) {
			tab.setText(((NNewsclassBean) list.get(position)).getNewsclassname());
		}
		return tab;
	}
	
	

}
