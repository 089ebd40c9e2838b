/*
 * Hosts a horizontal scroll view whose row of children is filled in batches from a caller-supplied
 * factory, adding more when the user scrolls to the end. init resets the row and adds the first
 * batch. After each finger lift, a delayed check sums the children's measured widths and compares
 * that total with the scrolled-to right edge. A progress layout at the end of the row stays
 * visible while unshown items remain.
 */
package com.ixberix.solralin.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixberix.htyx.R;

/**
 * 横向滚动控件，滚动到末尾时分批加载更多子View
 */
public class CustomHorizontalScrollView extends FrameLayout {

	public interface ItemViewFactory{
		/**
		 * 根据序号创建内容子View
		 * @param index
		 * @return
		 */
		public View generate(int index);
	}
	
	public ItemViewFactory itemViewFactory;
	private Context context;
	private HorizontalScrollView mScrollView;
	public LinearLayout mHorLinearLayout;
	private RelativeLayout mLoadProgressLayout;
	private Handler handler;
	private CheckScroll checkScroll;
	private int childAllWidth = 0;
	private String tag = "IndicatorHorizontalScrollView";
	
	/**
	 * Batch size for addNewView: with 20 items, the batches add 8, then 8, then 4.
	 */
	private int increaseViewCount = 8;	//每次增加显示的View数量
	private int displayViewCount = 0;	//已经显示的View数量
	public int itemViewCount = 0;		//子View总数量
	
	public void printLog(String string){
		Log.d(tag, string);
	}
	
	
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_horizontalscrollview, null);
		mScrollView = (HorizontalScrollView) view.findViewById(R.id.mScrollView);
		mHorLinearLayout = (LinearLayout) view.findViewById(R.id.mHorLinearLayout);
		mLoadProgressLayout = (RelativeLayout) view.findViewById(R.id.mLoadProgressLayout);
		handler = new Handler();
		checkScroll = new CheckScroll();
		
		mScrollView.setOnTouchListener(new MyOnTouchListener());
		addView(view);
	}
	
	/**
	 * 设置该控件的Item View工厂和Item数量
	 * @param itemViewCount
	 * @param itemViewFactory
	 */
	public void init(int itemViewCount, ItemViewFactory itemViewFactory){
		// Resets the shown count and clears the row before loading the first batch, so calling
		// init again replaces the previous content.
		this.itemViewCount = itemViewCount;
		this.itemViewFactory = itemViewFactory;
		
		displayViewCount = 0;
		mHorLinearLayout.removeAllViews();
		addNewView();
	}
	
	private void checkTotalWidth() {
		childAllWidth = 0;
		printLog("group.getChildCount():"+mHorLinearLayout.getChildCount());
		for (int i = 0; i < mHorLinearLayout.getChildCount(); i++) {
			int childWidth = mHorLinearLayout.getChildAt(i).getMeasuredWidth();
			printLog("childWidth:"+childWidth);			
			childAllWidth +=childWidth;
		}
	}
	
	public void addNewView(){
		// The loop always runs a fixed number of times but adds a view only while items remain.
		// After the loop, the progress layout is hidden once every item is shown.
		for(int i=0;i<increaseViewCount;i++){
			if(displayViewCount < itemViewCount){
				addNewView(displayViewCount);
			}
		}
		if(displayViewCount < itemViewCount){
			mLoadProgressLayout.setVisibility(VISIBLE);
		}else{
			mLoadProgressLayout.setVisibility(GONE);
		}
	}
	
	/**
	 * Adds the factory's view for index and counts it, and does nothing when index is out of
	 * range. addNewView() passes displayViewCount, so items are appended in order.
	 */
	public void addNewView(int index){
		if(index<itemViewCount){
			View view = itemViewFactory.generate(index);
			mHorLinearLayout.addView(view);
			displayViewCount ++;
		}
	}
	
	public void smoothScrollTo(int x, int y){
		mScrollView.smoothScrollTo(x, y);
	}
	
	class CheckScroll implements Runnable{
		@Override
		public void run() {
			checkTotalWidth();
			printLog("getWidth:"+getWidth());
			int i = mScrollView.getScrollX();
			printLog("scrollX:"+i);
			int r=mScrollView.getRight();
			printLog("getRight:"+r);
			// This sum is the visible right edge in content coordinates. With scrollX 400 and
			// right 720 it is 1120, and if the children total 1100 the next batch is added.
			i = i+r;
			printLog("i:childAllWidth "+i+":"+childAllWidth);
			if(i>=childAllWidth){
				addNewView();
			}
		}
	}
	
	public class MyOnTouchListener implements View.OnTouchListener {  
        public boolean onTouch(View v, MotionEvent event) {  
            switch (event.getAction()) {  
            case MotionEvent.ACTION_DOWN:  
                break;  
            case MotionEvent.ACTION_UP:  
                //手指抬起后延时检查是否滚动到末尾
                handler.postDelayed(checkScroll, 1000);  
                break;  
            }
            // Returning false leaves the touch to the scroll view, so normal scrolling and
            // flinging still work.
            return false;  
        }

    }
}
