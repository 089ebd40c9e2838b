// Stand-in for the loading layout of the Android-PullToRefresh library: the header shown above
// the inner view while it is pulled or refreshing, with its labels and the "last updated" line.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {

    private final TextView mLabel;
    private final TextView mLastUpdated;
    private CharSequence mPullLabel = "下拉刷新";
    private CharSequence mReleaseLabel = "放开以刷新";
    private final CharSequence mRefreshingLabel = "正在载入…";

    LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mLabel = new TextView(context);
        mLastUpdated = new TextView(context);
        mLastUpdated.setVisibility(GONE);
        addView(mLabel);
        addView(mLastUpdated);
    }

    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdated.setText(label);
        mLastUpdated.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    void showPull(boolean pastTrigger) {
        mLabel.setText(pastTrigger ? mReleaseLabel : mPullLabel);
    }

    void showRefreshing() {
        mLabel.setText(mRefreshingLabel);
    }
}
