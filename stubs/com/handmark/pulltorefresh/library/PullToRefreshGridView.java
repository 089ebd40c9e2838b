// Stand-in for PullToRefreshGridView of the Android-PullToRefresh library: a pull-to-refresh grid
// whose inner view is a GridViewWithHeaderAndFooter.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.extras.GridViewWithHeaderAndFooter;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridViewWithHeaderAndFooter(context, attrs);
        gridView.setId(android.R.id.list);
        return gridView;
    }
}
