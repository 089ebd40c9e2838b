// Stand-in for the Android-PullToRefresh extras' GridViewWithHeaderAndFooter: hands on to the
// served in.srain.cube grid, which keeps header rows the full width across column changes.
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.util.AttributeSet;

public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
