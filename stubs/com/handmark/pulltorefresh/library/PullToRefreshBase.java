// Stand-in for PullToRefreshBase of the Android-PullToRefresh library, which no registry serves
// as a jar: a view that holds a scrollable inner view and calls onRefresh when the inner view,
// scrolled to its top, is pulled down past the trigger distance and let go.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The header follows the finger at half its speed. */
    private static final float FRICTION = 2f;
    /** Header height, in dp, past which letting go refreshes. */
    private static final int TRIGGER_DP = 48;

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final int mTouchSlop;
    private final int mTriggerHeight;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialX;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = Math.round(TRIGGER_DP * getResources().getDisplayMetrics().density);
        mHeader = new LoadingLayout(context);
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the inner view shows its top, so that a pull down means refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Hides the header after a refresh; does nothing when no refresh is running. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /** Children declared in XML go into the inner view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startTouch(event);
            break;
        case MotionEvent.ACTION_MOVE:
            checkDragStart(event);
            break;
        default:
            break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child took the touch.
            startTouch(event);
            return !mRefreshing && isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            checkDragStart(event);
            if (mBeingDragged) {
                int height = pulledHeight(event);
                setHeaderHeight(height);
                mHeader.showPull(height >= mTriggerHeight);
            }
            return mBeingDragged;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!mBeingDragged) {
                return false;
            }
            mBeingDragged = false;
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    && pulledHeight(event) >= mTriggerHeight) {
                mRefreshing = true;
                setHeaderHeight(mTriggerHeight);
                mHeader.showRefreshing();
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
            } else {
                setHeaderHeight(0);
            }
            return true;
        default:
            return mBeingDragged;
        }
    }

    private void startTouch(MotionEvent event) {
        mInitialX = event.getX();
        mInitialY = event.getY();
        mBeingDragged = false;
    }

    private void checkDragStart(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        if (!mBeingDragged && !mRefreshing && dy > mTouchSlop
                && dy > Math.abs(event.getX() - mInitialX) && isReadyForPull()) {
            mBeingDragged = true;
        }
    }

    private int pulledHeight(MotionEvent event) {
        return Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        params.height = height;
        mHeader.setLayoutParams(params);
    }
}
