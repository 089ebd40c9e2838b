/*
 * Shows a paged grid of articles for the category passed in the host activity's intent. A header
 * above the grid holds the category picture, the total count and buttons that switch between a
 * three-column and a one-column layout. initData reads the category and initView builds the views
 * and header. initViewVisible fills the header, and onActivityCreated wires the listeners and
 * sends the first request. Pull-to-refresh and reaching the last item post JSON through
 * GetActionList, whose callback replaces or extends the one shared newsList and notifies both
 * adapters. pageIndex, allCount and isLoading are shared between the request methods and the
 * callback.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.adapter.HArticleAdapter;
import com.ixberix.solralin.adapter.HArticleSquareAdapter;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.bean.HNewsClassBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.extras.GridViewWithHeaderAndFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 列表 */
public class FragmentListCommon extends BaseFragment {
    public static String ARG_OBJECT = "newsclassbean";
    /**
     * The one list behind both adapters, so a single addAll or clear updates whichever adapter the
     * grid is showing.
     */
    private List<BaseBean> newsList;
    private HArticleSquareAdapter allPaperAdapter;
    private HArticleAdapter newsAdapter;

    @ViewInject(R.id.tvBarTitle)
    private TextView tvBarTitle;
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    private RelativeLayout rlloading;
    private RelativeLayout rlreload;
    private PullToRefreshGridView mPullToRefreshGridView;
    private GridViewWithHeaderAndFooter mGridViewInScroll;
    @ViewInject(R.id.ivUserHeader)
    private ImageView ivUserHeader;
    @ViewInject(R.id.tvUsername)
    private TextView tvUsername;
    @ViewInject(R.id.tvJoin)
    private TextView tvJoin;
    private ImageView ivOne;
    private ImageView ivThree;
    private TextView tvAllCount;
    @ViewInject(R.id.tvCenterHint)
    private TextView tvCenterHint;
    @ViewInject(R.id.tvRightHint)
    private TextView tvRightHint;
    private View reLayoutOverBigpic;
    private ImageView ivToppic;
    /**
     * Suffix for the shared-preferences name and key that store the last successful refresh time.
     */
    private final String allpaper = "allpaper";
    /**
     * One-based page of the last page loaded. onLoadMoreData increments it before sending, and
     * every failed load-more reply decrements it again.
     */
    private int pageIndex = 1;
    private int pageSize = 9;
    /**
     * Total item count from the last successful refresh reply. It stays 0 until such a reply
     * arrives, and with 0 the check in onLoadMoreData blocks every load-more, since any list size
     * is at least 0.
     */
    private int allCount;
    private boolean isClear = false;
    // True from sending a request until its response or failure arrives.
    private boolean isLoading = false;
	/**
	 * Used for the top category picture. The same placeholder covers loading, an empty URL and
	 * failure, and RGB_565 stores two bytes per pixel with no alpha.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.image_load_tran_640x640)
	.showImageForEmptyUri(R.drawable.image_load_tran_640x640)
	.showImageOnFail(R.drawable.image_load_tran_640x640)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
    /**
     * Category from the intent. onRefreshData and onLoadMoreData read its id, so it must be set
     * before the first refresh in onActivityCreated.
     */
    private HNewsClassBean classBean;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        newsList = new ArrayList<>();
	    // Both adapters are built over newsList, so the grid can switch between them without
	    // copying data.
	    allPaperAdapter = new HArticleSquareAdapter(aContext, mInflater, newsList, 3);
		newsAdapter = new HArticleAdapter(aContext, mInflater, false, newsList);
		mGridViewInScroll.setAdapter(allPaperAdapter);
		// First load of page one, sent once the grid has an adapter to notify.
		onRefreshData();

		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aContext.finish();

			}
		});

		tvJoin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only state 1 opens the take-photo screen for this category. States 0 and 2 show
				// a "not started" or "ended" toast, and any other value does nothing.
				if (classBean.getEventstate() == 0)
				{
					ViewTools.showShortToast(aContext, "未开始");

				} else if (classBean.getEventstate() == 1)
				{
					JumpTools.JumpToTakePhoto(aContext, classBean.getNewsclassid());

				} else if (classBean.getEventstate() == 2)
				{
					ViewTools.showShortToast(aContext, "结束了");
				}
			}
		});

		ivOne.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				allPaperAdapter = new HArticleSquareAdapter(aContext, mInflater, newsList, 1);
				mGridViewInScroll.setVisibility(View.VISIBLE);
				mGridViewInScroll.setNumColumns(1);
				// One-column mode shows the shared list through the article adapter.
				mGridViewInScroll.setAdapter(newsAdapter);
			}
		});

		ivThree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The field is replaced by the adapter set on the grid, so the
				// notifyDataSetChanged calls in the request callback reach the adapter now on
				// screen.
				allPaperAdapter = new HArticleSquareAdapter(aContext, mInflater, newsList, 3);
				mGridViewInScroll.setVisibility(View.VISIBLE);
				mGridViewInScroll.setNumColumns(3);
				mGridViewInScroll.setAdapter(allPaperAdapter);
			}
		});

		rlreload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 重新加载
				rlloading.setVisibility(View.VISIBLE);
				// Retries page one with the loading panel shown again.
				onRefreshData();
			}
		});

		mPullToRefreshGridView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Reads the time written by a successful reply, passing the same prefixed string
				// as both name and key to match that write, with a "never refreshed" default.
				String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + allpaper,
						CommonData.SPREFRESHTIME + allpaper, "从未刷新");
				mPullToRefreshGridView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
				// Returning false leaves the touch unconsumed, so the pull-to-refresh view still
				// handles the gesture.
				return false;
			}
		});

		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView)
			{
				onRefreshData();
			}
		});

		// 加载更多：
		mPullToRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
				// Fires repeatedly while scrolling at the end, and onLoadMoreData's guard drops
				// calls during a running request or once the list is complete.
				onLoadMoreData();
			}

		});

	}

	@Override
	protected void initData()
	{
        // Null when the intent has no such extra.
        classBean = (HNewsClassBean) aContext.getIntent().getSerializableExtra("INTENT_NEWSCLASS");
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // 指定页面
        View rootView = inflater.inflate(R.layout.fragment_list_common, container, false);
        // 初始化视图
        rlreload = (RelativeLayout) rootView.findViewById(R.id.rlreload);
        rlloading = (RelativeLayout) rootView.findViewById(R.id.rlloading);
        mPullToRefreshGridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_refresh_gridview);
        // The inner grid is the view that gets the header, adapters and column count.
        mGridViewInScroll = (GridViewWithHeaderAndFooter) mPullToRefreshGridView.getRefreshableView();
        mGridViewInScroll.setFadingEdgeLength(0);

        // Inflated without a parent, then added as a grid header so it scrolls with the items.
        reLayoutOverBigpic = mInflater.inflate(R.layout.layout_gallery_top, null, false);

        ivToppic = (ImageView) reLayoutOverBigpic.findViewById(R.id.ivToppic);
        ivOne = (ImageView) reLayoutOverBigpic.findViewById(R.id.ivOne);
        ivThree = (ImageView) reLayoutOverBigpic.findViewById(R.id.ivThree);
        tvAllCount = (TextView) reLayoutOverBigpic.findViewById(R.id.tvAllCount);

        mGridViewInScroll.addHeaderView(reLayoutOverBigpic);

        return rootView;
    }

    @Override
    protected void initViewVisible() {
        // 指定显示信息
        DisplayImageOptions optionsHeader = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.image_load_header)
        .showImageForEmptyUri(R.drawable.image_load_header)
        .showImageOnFail(R.drawable.image_load_header)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .considerExifParams(true)
        .displayer(new RoundedBitmapDisplayer(10))
        .build();
        // In gallery mode, a user bar with name and avatar replaces the join button and the centre
        // title. Otherwise only the centre title is set.
        if (aContext.getIntent().hasExtra("INTENT_NEWSCLASSGALLERY")) {
            // 显示用户栏
            tvJoin.setVisibility(View.GONE);
            if (classBean != null) {
                tvBarTitle.setText(NStringTools.getString(classBean.getNewsclassname(), ""));
                tvUsername.setText(NStringTools.getString(classBean.getNickname(), ""));
                imageLoader.displayImage(classBean.getFacepicurl(), ivUserHeader,optionsHeader);
                tvCenterHint.setVisibility(View.GONE);
            }
        } else {
            if (classBean != null && classBean.getNewsclassname() != null) {
                tvCenterHint.setText(classBean.getNewsclassname()); // 头部标题
            }
        }

        if (classBean != null && classBean.getNewsclasspicurl() != null) {
            // Index 0 is used as the picture's width and index 1 as its height, to keep its aspect
            // ratio at full screen width.
            List<Integer> listImageAttr = NStringTools.getImageAttrFromUrl(classBean.getNewsclasspicurl());
            if (listImageAttr != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                aContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                int width_display = outMetrics.widthPixels;
                // Multiplying before dividing keeps integer precision. For example, a 1080-pixel
                // screen and attributes [640, 480] give 1080*480/640 = 810.
                int height_display = width_display * listImageAttr.get(1) / listImageAttr.get(0);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width_display, height_display);
                ivToppic.setLayoutParams(lp);

            } else {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Fallback ratio of 13:7. A 1080-pixel screen gives 7560/13, truncated to 581.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels * 7 / 13);
                ivToppic.setLayoutParams(lp);
            }
            imageLoader.displayImage(classBean.getNewsclasspicurl(), ivToppic, options);
        } else {
            // Without a picture URL the whole header is hidden, including the count and the column
            // toggles.
            reLayoutOverBigpic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void LoadData() {

    }

    // 下拉刷新
	public void onRefreshData()
	{
		// The request keeps the isClear it was sent with, so its reply replaces the list.
		isClear = true;
		isLoading = true;
		JSONObject params = new JSONObject();
		try
		{
			// A refresh always asks for page one. pageIndex itself is reset to 1 only when a
			// successful reply arrives.
			params.put("newsclassid", classBean.getNewsclassid());
			params.put("pageindex", 1);
			params.put("pagesize", pageSize);
			new GetActionList(isClear).execute(CommonRequestUrl.GetActionlistService, params);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 获取更多
	public void onLoadMoreData()
	{
		// Nothing is requested while a request runs or once all items are loaded.
		if (isLoading || newsList.size() >= allCount)
		{
			return;
		}
		isClear = false;
		isLoading = true;
		JSONObject params = new JSONObject();
		try
		{
			// Example: with pages 1 and 2 loaded, pageIndex goes to 3 here. A failed reply puts it
			// back to 2, so the next attempt asks for page 3 again.
			pageIndex++;
			params.put("newsclassid", classBean.getNewsclassid());
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
			params.put("allcount", allCount);
			new GetActionList(isClear).execute(CommonRequestUrl.GetActionlistService, params);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	// 获取更多END
	private class GetActionList extends BaseRequestPost
	{
		/**
		 * The flag is captured per request, so the callback decides between replace and append by
		 * how the request was sent, not by the current field.
		 */
		public GetActionList(final boolean isClear)
		{
			super(mHttpUtils, new RequestCallBack<String>()
			{
				@Override
				public void onStart()
				{
					super.onStart();
					// Hides the reload panel as soon as a request starts.
					rlreload.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					// Cleared before any parsing, so an error reply or exception still lets the
					// next load-more through.
					isLoading = false;
					mPullToRefreshGridView.onRefreshComplete();
					rlloading.setVisibility(View.GONE);
					try
					{
						if (responseInfo.result != null)
                        {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Result "1" is data, "2" carries a server message to show, and "3" is
							// a server error. Any other value changes nothing but the loading
							// state.
							if (UtilTools.getJSONString("result", jsonObject).equals("1"))
                            {
								// Only a refresh reply clears the list and resets the page and
								// total, so a refresh answer is never appended after old items.
								if (isClear && newsList != null)
                                {
									newsList.clear();
									pageIndex = 1;
									allCount = jsonObject.getInt("allcount");
									tvAllCount.setText(allCount + "幅（组）作品");
								}

								// The refresh time is written when this reply starts a fresh list,
								// on a refresh or on a first load.
								if (newsList == null || newsList.size() == 0)
                                {
									UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + allpaper, CommonData.SPREFRESHTIME + allpaper,
											DateHelper.getNow());

								}

								newsList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"),new HArticleBean(),HArticleBean.class));
								allPaperAdapter.notifyDataSetChanged();
								// Both adapters are notified because either one may be attached to
								// the grid.
								newsAdapter.notifyDataSetChanged();

							} else if (UtilTools.getJSONString("result", jsonObject).equals("2"))
                            {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								if (!isClear && pageIndex > 1)
								{
									pageIndex--;
								}

							} else if (UtilTools.getJSONString("result", jsonObject).equals("3"))
                            {
								ViewTools.showShortToast(aContext, "服务器错误");
								if (!isClear && pageIndex > 1)
								{
									pageIndex--;
								}
							}
						} else
                        {
							// A null body only rolls back the page, with no toast and no reload
							// panel.
							if (!isClear && pageIndex > 1)
							{
								pageIndex--;
							}
						}
					} catch (Exception e)
					{
						// Also reached when the reply lacks "allcount" or "list" or is not valid
						// JSON.
						if (!isClear && pageIndex > 1)
						{
							pageIndex--;
						}

						// The reload panel appears only when no item is already shown, so
						// a failed load-more leaves the existing list visible.
						if (newsList.size() > 0)
						{
							rlreload.setVisibility(View.GONE);
                        } else
                        {
							rlreload.setVisibility(View.VISIBLE);
							mGridViewInScroll.setClickable(true);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg)
				{
					isLoading = false;
					mPullToRefreshGridView.onRefreshComplete();
					// Same rollback as on success errors, so a failed load-more is retried with
					// the same page number.
					if (!isClear && pageIndex > 1)
					{
						pageIndex--;
					}

					// Mirrors the exception path: the reload panel replaces the content only when
					// nothing has been loaded yet.
					if (newsList.size() > 0)
					{
						rlloading.setVisibility(View.GONE);
						rlreload.setVisibility(View.GONE);
					} else
					{
						rlloading.setVisibility(View.GONE);
						rlreload.setVisibility(View.VISIBLE);
						mGridViewInScroll.setClickable(true);
					}
					ViewTools.showShortToast(aContext, "网络出错");
				}
			});
		}
	}

}
