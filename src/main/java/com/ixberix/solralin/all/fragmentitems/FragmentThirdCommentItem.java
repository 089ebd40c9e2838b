/*
 * Shows a paged, pull-to-refresh list of entries for the logged-in user, fetched 20 at a time from
 * the action-list service with type 6. onActivityCreated wires the pull, last-row and footer
 * listeners and sends the first request. onRefreshData and onLoadMore build the POST parameters
 * and start GetDGDynamicService. Its callback parses the JSON, replaces or extends newsList, and
 * sets the footer and the reload and loading panels through setLoadViewState. newsList, pageIndex,
 * allCount and isLoading are shared between the senders and the callback. An inner MessageAdapter
 * renders ActionBean rows with a coloured verb prefix.
 */
package com.ixberix.solralin.all.fragmentitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;
import cn.zshu.android.common.view.CircleImageView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.adapter.HArticleComentAdapter;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.ActionBean;
import com.ixberix.solralin.bean.HArticleBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentThirdCommentItem extends BaseFragment {
	/**
	 * Four display states for the reload and loading panels, applied by setLoadViewState.
	 * LOADING_LAUNCH is set once before the first request, and LOADING_USUAL is set by every
	 * request's onStart.
	 */
	private final static int VIEW_STATE_NOMARL = 0;
	private final static int VIEW_STATE_RELOAD = 1;
	private final static int VIEW_STATE_LOADING_LAUNCH = 2;
	private final static int VIEW_STATE_LOADING_USUAL = 3;
	private ListView newmainlist;
	private List<BaseBean> newsList;
	private HArticleComentAdapter newsAdapter;
	private RelativeLayout loadingFooter;
	private RelativeLayout reLayoutLoading;
	private RelativeLayout reLayoutReload;
	/**
	 * Page last asked for. onLoadMore raises it before sending, and failed or rejected answers
	 * past page 1 lower it again, so a retry asks for the same page. Example: at 2, a load-more
	 * sends 3; if that fails it drops back to 2, and the next load-more sends 3 again.
	 */
	private int pageIndex = 1;
	private PullToRefreshListView mPullRefreshListView;
	private boolean isClear = false;
	// True from sending a request until its answer; no next page is asked for meanwhile, nor once
	// the list holds allCount, the server's total from the last answer.
	private boolean isLoading = false;
	/**
	 * Total row count from the "allcount" key of the last successful page. It is 0 before any
	 * answer, so while the list is empty onLoadMore sends nothing.
	 */
	private int allCount;
	/**
	 * Row text built by MessageAdapter.getView; it lives on the fragment, so each row drawn
	 * overwrites it.
	 */
	private String objectshort;
	public static final java.lang.String ARG_OBJECT = "object";
	/**
	 * Joined to CommonData.SPREFRESHTIME, names the stored time of the last first-page load; the
	 * same string is passed as both name arguments to the shared-preferences helpers.
	 */
	private static final String MYMESSAGE = "MYMESSAGE";

	public static FragmentThirdCommentItem newInstance() {
		// Instantiate a new fragment
		return new FragmentThirdCommentItem();
	}

	@Override
	public void initData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_news, container,
				false);
		reLayoutReload = (RelativeLayout) rootView
				.findViewById(R.id.reLayoutReload);
		reLayoutLoading = (RelativeLayout) rootView
				.findViewById(R.id.reLayoutLoading);
		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);

		newmainlist = mPullRefreshListView.getRefreshableView();
		newmainlist.setFadingEdgeLength(0);
		// The footer starts in its "more" state below the rows; later calls pass this same view
		// back with FOOTER_LOADING, FOOTER_MORE or FOOTER_ALL_LOADED to change what it shows.
		loadingFooter = ViewTools.getMoreFooterView(aContext,
				ViewTools.FOOTER_MORE, loadingFooter);
		newmainlist.addFooterView(loadingFooter);

		return rootView;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	@Override
	protected void initViewVisible() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The row list exists before the first request; the first page's parsed list later takes
		// its place.
		newsList = new ArrayList<BaseBean>();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				// 等待图片
				.showImageForEmptyUri(R.drawable.image_load_header)
				// 没图片是的图片
				.showImageOnFail(R.drawable.image_load_header)
				// 加载失败时显示的图片
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Tapping the reload panel shows the loading panel and sends a fresh page-1 request.
		reLayoutReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		loadingFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}

				});

		mPullRefreshListView
				.setOnTouchListener(new ListView.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On each touch the stored load time, or "从未刷新" when none is saved, goes
						// with the suffix "前" to DateHelper.cntTimeDifference, and the result
						// becomes the pull header's label. Returning false lets the list still
						// scroll and pull.
						String oldRefreshTime = UtilTools
								.getStringSharedPreferences(aContext,
										CommonData.SPREFRESHTIME + MYMESSAGE,
										CommonData.SPREFRESHTIME + MYMESSAGE,
										"从未刷新");
						mPullRefreshListView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										DateHelper.cntTimeDifference(
												oldRefreshTime, "前"));
						return false;
					}
				});
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
		// Reaching the last row, like tapping the footer, asks for the next page; onLoadMore
		// ignores the call while a request runs or once all rows are in.
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						onLoadMore();
					}
				});

		// Only the loading panel is visible until the first answer arrives.
		setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
		onRefreshData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void LoadData() {

	}

	/**
	 * 刷新数据（下拉刷新或第一次刷新数据）
	 */
	public void onRefreshData() {

		// Each request keeps the value this flag had when it was sent, and its callback reads that
		// one to choose between replacing and appending. A refresh asks for page 1; pageIndex goes
		// back to 1 when its answer replaces the rows.
		isClear = true;
		JSONObject param = new JSONObject();
		try {
			// A refresh always asks for page 1, whatever pageIndex holds, with page size 20, type
			// 6 and the logged-in user's id.
			param.put("pageindex", 1);
			param.put("pagesize", 20);
			param.put("type", 6);
			param.put("userid", BaseApplication.getLoginUserBean().getUserid());
			isLoading = true;
			new GetDGDynamicService(isClear).execute(
					CommonRequestUrl.GetActionlistService, param);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onLoadMore() {
		// Example: a first page with allcount 45 gives 20 rows; two load-mores ask for pages 2 and
		// 3 and reach 40, then 45 rows, after which 45 >= 45 and calls return here.
		if (isLoading || newsList.size() >= allCount) {
			return;
		}

		isClear = false;
		JSONObject param = new JSONObject();
		try {
			pageIndex = pageIndex + 1;
			param.put("pageindex", pageIndex);
			param.put("pagesize", 20);
			param.put("type", 6);
			param.put("userid", BaseApplication.getLoginUserBean().getUserid());
			isLoading = true;
			new GetDGDynamicService(isClear).execute(
					CommonRequestUrl.GetActionlistService, param);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setLoadViewState(int viewState) {

		// LOADING_USUAL hides only the reload panel, so a loading panel shown at launch stays up
		// until the answer. Any other value changes nothing.
		switch (viewState) {
		case VIEW_STATE_NOMARL: {
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		}
		case VIEW_STATE_RELOAD: {
			reLayoutReload.setVisibility(View.VISIBLE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		}
		case VIEW_STATE_LOADING_LAUNCH: {
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.VISIBLE);
			break;
		}
		case VIEW_STATE_LOADING_USUAL: {
			reLayoutReload.setVisibility(View.GONE);
			break;
		}
		}
	}

	/**
	 * Posts one page request. The constructor's flag is captured by the callback and decides
	 * whether the answer replaces or extends newsList.
	 */
	private class GetDGDynamicService extends BaseRequestPost {

		public GetDGDynamicService(final boolean isClear) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					setLoadViewState(VIEW_STATE_LOADING_USUAL);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_LOADING, loadingFooter);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Every answer, whatever its result code, clears isLoading, ends the pull
					// animation and hides both panels before the body is read.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					setLoadViewState(VIEW_STATE_NOMARL);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// "result" picks the branch: "1" carries rows, "2" a server message,
							// "3" a server error; any other value changes no rows and keeps
							// pageIndex.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								if (isClear) {
									newsList.clear();
									pageIndex = 1;
								}

								if (null == newsList || newsList.size() == 0) {
									// A first page without a "list" key returns here, leaving the
									// footer in the state set above and the refresh time unsaved;
									// the adapter is told, since a refresh may have emptied its list.
									if (!jsonObject.has("list")) {
										if (newsAdapter != null) {
											newsAdapter.notifyDataSetChanged();
										}
										return;
									}

									// The first page's array becomes newsList, a new
									// HArticleComentAdapter is set on the list for it, and the
									// time of this load is saved under the key the pull label
									// reads.
									newsList = UtilTools.getListFromJSONArray(
											jsonObject
													.getJSONArray("list"),
											new HArticleBean(),
											HArticleBean.class);

									newsAdapter = new HArticleComentAdapter(
											aContext, mInflater, newsList);
									newmainlist.setAdapter(newsAdapter);
									UtilTools
											.setStringSharedPreferences(
													aContext,
													CommonData.SPREFRESHTIME
															+ MYMESSAGE,
													CommonData.SPREFRESHTIME
															+ MYMESSAGE,
													DateHelper.getNow());
								} else {
									// 追加本次获取的数据
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													jsonObject
															.getJSONArray("list"),
													new HArticleBean(),
													HArticleBean.class));
								}

								newsAdapter.notifyDataSetChanged();
								// A missing "allcount" throws here after the rows are shown, and
								// the catch below handles it. With allCount 45 the footer offers
								// more at 40 rows and shows all loaded at 45.
								allCount = jsonObject.getInt("allcount");
								if (allCount > newsList
										.size()) {
									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE,
											loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED,
											loadingFooter);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// Result "2": the server's "message" is toasted, the footer shows
								// all loaded, and a rejected next page is rolled back so it can be
								// asked for again.
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
								ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_ALL_LOADED,
										loadingFooter);
								if (!isClear && pageIndex > 1) {
									pageIndex--;
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {

								// Result "3": the reload panel appears only when no row is on
								// screen.
								if (newsList.size() == 0) {
									setLoadViewState(VIEW_STATE_RELOAD);
								}
								ViewTools.showShortToast(aContext, "服务器错误");
								if (!isClear && pageIndex > 1) {
									pageIndex--;
								}

							}
						} else {
							// A null body rolls the page back without a message.
							if (!isClear && pageIndex > 1) {
								pageIndex--;
							}
						}

					} catch (Exception e) {
						// A parse error past the first page keeps the loaded rows and rolls the
						// page back. On a refresh the reload panel is shown instead.
						if (!isClear && pageIndex > 1) {
							reLayoutReload.setVisibility(View.GONE);
							pageIndex--;
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}

						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The footer returns to "more" below, so the user can tap it to retry the same
					// page.
					isLoading = false;
					mPullRefreshListView.onRefreshComplete();
					if (!isClear && pageIndex > 1) {
						pageIndex--;
					}
					// A list with rows stays on screen after a failure. With no row the reload
					// panel is shown.
					if (newsList.size() > 0) {
						reLayoutReload.setVisibility(View.GONE);
						setLoadViewState(VIEW_STATE_NOMARL);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
						setLoadViewState(VIEW_STATE_RELOAD);
					}
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.getMoreFooterView(aContext, ViewTools.FOOTER_MORE, loadingFooter);
					ViewTools.showShortToast(aContext, "获取数据失败");
				}
			});
		}
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;

	/**
	 * Renders ActionBean rows into item_somewithme_list, reusing row views through ViewHolder.
	 * Each element of its list must be an ActionBean, as getView casts it.
	 */
	public class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<BaseBean> list;

		public MessageAdapter(Context context, List<BaseBean> list) {
			super();
			this.context = context;
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row view is inflated and its child views looked up once; a recycled view gives
			// them back from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_somewithme_list, null);
				viewHolder.userFacePic = (CircleImageView) convertView
						.findViewById(R.id.userFacePic);
				viewHolder.tvNickName = (TextView) convertView
						.findViewById(R.id.nickName);
				viewHolder.tvObjectshort = (TextView) convertView
						.findViewById(R.id.objectshort);
				viewHolder.tvCreatetime = (TextView) convertView
						.findViewById(R.id.tvCreatetime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ActionBean mActionBean = (ActionBean) list.get(position);

			// The click listeners below capture this position and read the row from list when
			// clicked, not when bound.
			final int currentPosition = position;

			imageLoader.displayImage(mActionBean.getFacepicurl(),
					viewHolder.userFacePic, imageOptions);

			viewHolder.tvNickName.setText(mActionBean.getNickname());
			// 截取日期
			viewHolder.tvCreatetime.setText(mActionBean.getCreatetime().substring(5, 16));
			// The action name picks a three-character verb prefix, followed by the news title, or
			// by the target's name for "attention". The black span over positions 0 to 3 covers
			// exactly that verb.
			if (mActionBean.getAction().equals("support")) {
				objectshort = "称赞了 " + mActionBean.getNewstitle();
			} else if (mActionBean.getAction().equals("share")) {
				objectshort = "分享了 " + mActionBean.getNewstitle();
			} else if (mActionBean.getAction().equals("comment")) {
				objectshort = "评论了 " + mActionBean.getNewstitle();
			} else if (mActionBean.getAction().equals("attention")) {
				objectshort = "关注了 " + mActionBean.getToname();
			} else if (mActionBean.getAction().equals("add")) {
				objectshort = "发布了 " + mActionBean.getNewstitle();
			}
			// 创建一个SpannableStringBuilder对象
			SpannableStringBuilder ssb = new SpannableStringBuilder(objectshort);
			// 设置前三个字的前景色
			ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.tvObjectshort.setText(ssb);


			// Tapping the face opens the user page only when the row has a user id.
			viewHolder.userFacePic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 用户id不为空时进入用户页面
					if (((ActionBean) list.get(currentPosition)).getUserid() != null) {
						JumpTools.JumpToShowUserInfo(aContext,
								((ActionBean) list.get(currentPosition)).getUserid());
					}
				}
			});
			viewHolder.tvObjectshort.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A row without a news id opens the user page for its target id; a row with
					// one opens the article list for its target and news ids.
					if (((ActionBean) list.get(currentPosition)).getNewsid() == null) {
						JumpTools.JumpToShowUserInfo(aContext, ((ActionBean) list.get(currentPosition)).getToid(),((ActionBean) list.get(currentPosition)).getNewsid());
					}else {
						JumpTools.JumpToShowArticleList(aContext, ((ActionBean) list.get(currentPosition)).getToid(),((ActionBean) list.get(currentPosition)).getNewsid());
					}
				}
			});
			return convertView;
		}

		private class ViewHolder {
			public CircleImageView userFacePic;
			public TextView tvNickName, tvObjectshort, tvCreatetime;

		}

	}

}
