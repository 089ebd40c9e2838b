/*
 * Shows one user's profile header (avatar, sex, name, address, signature, counts and follow state)
 * above a paged grid of that user's news items inside a pull-to-refresh scroll view. initData
 * picks the user id from the host activity's intent, falling back to the logged-in user, and
 * onActivityCreated builds the adapter over newsList, wires the listeners and starts the first
 * refresh. Each refresh or load-more first re-requests the header through bindTopViewData, then
 * posts a page request through GetNewsList, whose callback replaces or extends newsList and
 * switches the loading, reload and load-more rows. pageIndex, allCount, isLoading and newsList are
 * shared between the request methods and these callbacks, and a failed load-more rolls pageIndex
 * back. Follow and unfollow are chosen by the text currently shown on tvRightHint.
 */
package com.ixberix.solralin.all.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.adapter.HNewsSquareAdapter;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.BaseFragment;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HNewsBean;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserInfoFragment extends BaseFragment {

	/**
	 * Argument key for a boolean; when true and the profile is the logged-in user's own,
	 * bindTopViewData still shows the back arrow.
	 */
	public static final String ARG_USERINFO = "isactivity";

	@ViewInject(R.id.ivUserSex)
	private ImageView ivUserSex;// 性别图片

	@ViewInject(R.id.tvUsername)
	private TextView tvUsername;// 用户昵称

	@ViewInject(R.id.tvUserGPSAddress)
	private TextView tvUserGPSAddress;// 用户地理位置

	@ViewInject(R.id.tvUserSignature)
	private TextView tvUserSignature;// 用户的个性签名

	@ViewInject(R.id.tvRightHint)
	private TextView tvRightHint;// 他人中心：显示关注 / 取消关注

	@ViewInject(R.id.ivLeft)
	private ImageView ivLeft;// 个人中心：不显示 他人中心：显示←
	@ViewInject(R.id.tvMessage)
	private TextView tvMessage;// 他人中心：显示发私信
	@ViewInject(R.id.ivRight)
	private ImageView ivRight;// 个人中心：显示≡，他人中心：不显示

	@ViewInject(R.id.number_fans)
	private TextView number_fans;// 显示粉丝数

	@ViewInject(R.id.number_attentions)
	private TextView number_attentions;// 显示关注的作者数量

	@ViewInject(R.id.number_works)
	private TextView number_works;// 显示个人作品数量

	@ViewInject(R.id.number_userstrores)
	private TextView number_userstrores;// 显示个收藏数

	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading;

	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload;

	@OnClick(R.id.btn_reload)
	public void onClicktoReload(View v) {
		// Swaps the reload overlay for the loading overlay before a full refresh, which
		// re-requests both the header and page 1.
		reLayoutLoading.setVisibility(View.VISIBLE);
		reLayoutReload.setVisibility(View.GONE);
		onRefreshData();
	}

	/** 头像 */
	@ViewInject(R.id.ciShowUserPic)
	private ImageView ivShowUserPic;
	/**
	 * Built in initData; the loading, empty-URL and failure placeholders are all the transparent
	 * drawable.
	 */
	DisplayImageOptions options;// 头像显示的框架
	ProgressDialog progressDialog;
	/**
	 * Passed to every displayImage call made for the avatar.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private RelativeLayout RlLoadClickMore;
	private RelativeLayout RlLoadingMore;
	private List<BaseBean> newsList;
	private HNewsSquareAdapter allPaperAdapter;
	private GridViewInScroll mGridViewInScroll;
	private RelativeLayout myworks;
	private PullToRefreshScrollView pullRefreshScrollview;
	private LinearLayout btn_userstore;
	/**
	 * Total item count reported by the server, stored only by a successful refresh; the
	 * bottom-scroll trigger loads more only while newsList.size() is below it.
	 */
	private int allCount;
	/**
	 * Last page requested: reset to 1 by a successful refresh, raised before each load-more
	 * request and lowered again when that request fails, so the next attempt asks for the same
	 * page. Example: at 2, onLoadMore sends 3; on failure it returns to 2.
	 */
	private int pageIndex = 1;
	/**
	 * Records the mode of the last request; the callbacks use the copy passed to the GetNewsList
	 * constructor.
	 */
	private boolean isClear = false;
	// True from sending a page request until its response or failure arrives.
	private boolean isLoading = false;
	private boolean isActivity = false;
	/**
	 * Items requested per page, sent on both refresh and load-more.
	 */
	private int pageSize = 12;
	/**
	 * Set once a header response succeeds; after that, a header parse error no longer brings up
	 * the reload overlay.
	 */
	private boolean isInfoLoaded;
	private final String allpaper = "allpaper";
	/**
	 * ATTENTION and CANCEL are compared against tvRightHint's text to pick the follow or unfollow
	 * request; the callbacks write the same literals back.
	 */
	private String ATTENTION = "关注";
	private String CANCEL = "取消关注";
	public View rootView;
	/**
	 * User whose profile is shown; stays null when the intent has no user id and nobody is logged
	 * in.
	 */
	private String otherId;
	/**
	 * Filled from the header response (nickname, else username) and passed to the send-message
	 * screen.
	 */
	private String nickname = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Always asks for page 1 with isClear set; pageIndex and allCount are only reset when the
	 * response succeeds, so a failed refresh leaves the previous paging state in place.
	 */
	public void onRefreshData() {
		bindTopViewData();
		isClear = true;
		isLoading = true;
		JSONObject params = new JSONObject();
		try {
			params.put("otherid", otherId);
			params.put("pageindex", 1);
			params.put("pagesize", pageSize);
			new GetNewsList(isClear).execute(CommonRequestUrl.GetNewslistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike a refresh, sends the allCount from the last refresh along with the next page number.
	 */
	public void onLoadMore() {
		bindTopViewData();
		isClear = false;
		isLoading = true;
		JSONObject params = new JSONObject();
		try {
			// Incremented before the request; the callbacks undo this on any failure.
			pageIndex = pageIndex + 1;
			params.put("otherid", otherId);
			params.put("pageindex", pageIndex);
			params.put("pagesize", pageSize);
			params.put("allcount", allCount);
			new GetNewsList(isClear).execute(CommonRequestUrl.GetNewslistService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {
		// Reads the user id from the hosting activity's intent, not from the fragment arguments.
		otherId = aContext.getIntent().getStringExtra(
				CommonData.INTENT_USER_ID);
		if (otherId == null && UtilTools.isLogin()) {
			// 未指定用户时显示登录用户
			otherId = BaseApplication.getLoginUserBean().getUserid().toString();
		}
		// RGB_565 stores two bytes per pixel instead of ARGB_8888's four, halving the memory of
		// the cached avatar.
		options = new DisplayImageOptions.Builder() //
				.showImageOnLoading(R.drawable.transparent)//
				.showImageForEmptyUri(R.drawable.transparent)//
				.showImageOnFail(R.drawable.transparent) //
				.cacheInMemory(true) //
				.cacheOnDisc(true) //
				.considerExifParams(true) //
				.bitmapConfig(Bitmap.Config.RGB_565)//
				.build();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_userinfo, container,
				false);
		mGridViewInScroll = (GridViewInScroll) rootView
				.findViewById(R.id.pull_refresh_grid);
		pullRefreshScrollview = (PullToRefreshScrollView) rootView
				.findViewById(R.id.pullRefreshScrollview);

		RlLoadingMore = (RelativeLayout) rootView
				.findViewById(R.id.RlLoadingMore);

		RlLoadClickMore = (RelativeLayout) rootView
				.findViewById(R.id.RlLoadClickMore);

		myworks = (RelativeLayout) rootView
				.findViewById(R.id.myworks);

		btn_userstore = (LinearLayout) rootView
				.findViewById(R.id.btn_userstore);

		// Without arguments the fragment behaves as embedded, i.e. isActivity is false.
		Bundle arguments = getArguments();
		if (arguments != null) {
			isActivity = arguments.getBoolean(ARG_USERINFO);
		} else {
			isActivity = false;
		}
		return rootView;
	}

	@Override
	protected void initViewVisible() {
		reLayoutReload.setVisibility(View.GONE);
		reLayoutLoading.setVisibility(View.VISIBLE);

		// Sizes the avatar as a square as wide as the screen, e.g. 1080 px wide gives a 1080 x
		// 1080 view.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(outMetrics);
		int width_display = outMetrics.widthPixels;
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				width_display, width_display);
		ivShowUserPic.setLayoutParams(rl);
	}

	@Override
	protected void LoadData() {

	}

	/**
	 * Chooses own-profile or other-profile mode by comparing otherId with the logged-in user's id
	 * as strings; other-profile mode shows the back arrow, follow and message buttons and hides
	 * the settings icon.
	 */
	private void bindTopViewData() {
		if (BaseApplication.getLoginUserBean() != null && otherId.equals(BaseApplication.getLoginUserBean().getUserid()
				.toString())) {
			// 如果和登录用户的id相同
			if (isActivity) {
				ivLeft.setVisibility(View.VISIBLE);
			} else {
				ivLeft.setVisibility(View.GONE);
			}
			initSelfData();
		} else {
			ivLeft.setVisibility(View.VISIBLE);
			ivRight.setVisibility(View.GONE);
			tvRightHint.setVisibility(View.VISIBLE);
			tvMessage.setVisibility(View.VISIBLE);
			initOtherData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LoadData();
		// newsList is created before the first refresh so callbacks can add to it; the adapter
		// holds this same list, so notifyDataSetChanged shows whatever the callbacks put in.
		newsList = new ArrayList<BaseBean>();
		allPaperAdapter = new HNewsSquareAdapter(aContext, mInflater, newsList);
		mGridViewInScroll.setAdapter(allPaperAdapter);
		// Keeps the grid from taking focus, which together with scrollTo(0, 0) leaves the scroll
		// view at its top.
		mGridViewInScroll.setFocusable(false);
		pullRefreshScrollview.scrollTo(0, 0);
		onRefreshData();

		RlLoadClickMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadMore();
			}
		});

		// 返回退出该Fragment
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// 发私信
		tvMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A message needs a logged-in sender; otherwise a confirm dialog offers the login
				// screen and the cancel button does nothing.
				if (UtilTools.isLogin()) {
					JumpTools.JumpToSendMessage(aContext, BaseApplication
							.getLoginUserBean().getUserid().toString(),
							otherId, nickname);
				}else{
					
					ViewTools.showConfirm(
							aContext,
							"",
							"登录后才能操作",
							"确定",
							"取消",
							new DialogInterface.OnClickListener(){
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							JumpTools.JumpToUserLogin(aContext);
						}
					},new DialogInterface.OnClickListener(){
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
						}
					});
				}
			}
		});
		// 进入设置界面
		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToUserSettings(aContext);
			}
		});

		// Before each pull, sets the "last updated" label from the time stored by GetNewsList,
		// with "从未刷新" when none is stored; returning false lets pull-to-refresh still handle the
		// event.
		pullRefreshScrollview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools
						.getStringSharedPreferences(
								aContext,
								CommonData.SPREFRESHTIME + allpaper,
								CommonData.SPREFRESHTIME + allpaper,
								"从未刷新");
				pullRefreshScrollview
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;
			}
		});
		// A pull reloads header and page 1 in the same way as the reload button.
		pullRefreshScrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						onRefreshData();
					}
				});

		pullRefreshScrollview.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							break;
						default:
							// 手指抬起且已滚动到底部时加载更多
							// Only while no page request runs and items remain to load.
							if (event.getAction() == MotionEvent.ACTION_UP
									&& pageIndex > 0 && !isLoading
									&& newsList.size() < allCount) {
								// Bottom test: the child's full height is at most the scroll
								// offset plus the viewport height. Example: content 2000, viewport
								// 800, scrollY 1200 gives 2000 <= 2000, so the next page loads.
								View view = ((ScrollView) v).getChildAt(0);
								if (view.getMeasuredHeight() <= v.getScrollY()
										+ v.getHeight()) {
									RlLoadingMore.setVisibility(View.VISIBLE);
									onLoadMore();
								}
							}
							break;
						}
						return false;
					}
				});

		// 跳转到粉丝列表
		rootView.findViewById(R.id.btn_fans).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JumpTools.JumpToShowUserFansList(aContext,otherId);
			}
		});

		// 显示我的作品
		rootView.findViewById(R.id.btn_works).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only reveals the works section; no request is made.
				myworks.setVisibility(View.VISIBLE);
				
			}
		});
		// 跳转到关注列表
		rootView.findViewById(R.id.btn_attention).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JumpTools.JumpToShowUserAttentionPeopleList(aContext,otherId);
			}
		});
		// 跳转到个人收藏
		rootView.findViewById(R.id.btn_userstore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JumpTools.JumpToShowUserStore(aContext,otherId);
			}
		});

		tvRightHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text that matches neither label, as before the header has loaded, sends nothing.
				if (tvRightHint.getText().toString().equals(ATTENTION)) {
					// 增加关注
					if(UtilTools.isLogin()){
						JSONObject params = new JSONObject();
						try {
							params.put("userid", BaseApplication
									.getLoginUserBean().getUserid());
							params.put("toid", otherId);
							new AddAttentionService().execute(
									CommonRequestUrl.AddAttentionService, params);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						ViewTools.showConfirm(
								aContext,
								"",
								"登录后才能关注",
								"确定",
								"取消",
								new DialogInterface.OnClickListener(){
							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {
								JumpTools.JumpToUserLogin(aContext);
							}
						},new DialogInterface.OnClickListener(){
							@Override
							public void onClick(
									DialogInterface arg0,
									int arg1) {
							}
						});
					}
				} else if (tvRightHint.getText().toString().equals(CANCEL)) {
					// 取消关注
					JSONObject params = new JSONObject();
					try {
						params.put("userid", BaseApplication.getLoginUserBean()
								.getUserid());
						params.put("toid", otherId);
						new RemoveAttentionService().execute(
								CommonRequestUrl.RemoveAttentionService, params);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}


	/**
	 * 展示用户个人信息
	 */
	private void initSelfData() {
		// 获取个人信息
		JSONObject params = new JSONObject();
		try {
			params.put("otherid", BaseApplication.getLoginUserBean()
					.getUserid());
			new GetUserinfoService(false).execute(
					CommonRequestUrl.GetUserinfoService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示别人的信息
	 */
	private void initOtherData() {
		// Other-profile mode also reveals the collection button; isother true leaves the login
		// bean untouched.
		JSONObject params = new JSONObject();
		btn_userstore.setVisibility(View.VISIBLE);
		try {
			params.put("otherid", otherId);
			new GetUserinfoService(true).execute(
					CommonRequestUrl.GetUserinfoService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 */
	class GetUserinfoService extends BaseRequestPost {

		public GetUserinfoService(final boolean isother) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					reLayoutReload.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pullRefreshScrollview.onRefreshComplete();
					try {
						JSONObject jsonResult = new JSONObject(
								responseInfo.result);
						if (jsonResult != null
								&& "1".equals(jsonResult.getString("result"))) {
							isInfoLoaded = true;
							reLayoutLoading.setVisibility(View.GONE);
							// 将新的信息组装
							if (!isother) {
								LoginUserBean bean = BaseApplication
										.getLoginUserBean();
								if (bean != null) {
									// 如果是本人
									if (jsonResult.has("supportnum")) {
										bean.setSupportnum(jsonResult
												.getString("supportnum"));
									}
									if (jsonResult.has("attentionnum")) {
										bean.setAttentionnum(jsonResult
												.getString("attentionnum"));
									}
									if (jsonResult.has("pronum")) {
										bean.setPronum(jsonResult
												.getString("pronum"));
									}
									if (jsonResult.has("facepicurl")) {
										bean.setFacepicurl(jsonResult
												.getString("facepicurl"));
									}
									if (jsonResult.has("collectionnum")) {
										bean.setCollectionnum(jsonResult
												.getString("collectionnum"));
									} else {
										bean.setCollectionnum("0");
									}
									if (jsonResult.has("address")) {
										bean.setAddress(jsonResult
												.getString("address"));
									}
									if (jsonResult.has("descriptions")) {
										bean.setDescriptions(jsonResult
												.getString("descriptions"));
									}
								}
							}

							// Sex 0 selects the girl icon; any other number, or no field, the boy
							// icon. A non-numeric value throws and lands in the catch below.
							if (jsonResult.has("sex")) {
								if (Integer.parseInt(jsonResult
										.getString("sex")) == 0) {
									ivUserSex
											.setBackgroundResource(R.drawable.sex_girl);
								} else {
									ivUserSex
											.setBackgroundResource(R.drawable.sex_boy);
								}
							} else {

								ivUserSex
										.setBackgroundResource(R.drawable.sex_boy);
							}

							// 头像
							if (jsonResult.has("facepicurl")
									&& jsonResult.getString("facepicurl") != null
									&& !jsonResult.getString("facepicurl")
											.equals("")) {
								imageLoader.displayImage(
										jsonResult.getString("facepicurl"),
										ivShowUserPic, options,
										animateFirstListener);

							} else {
								// An empty URL makes the loader show the transparent empty-URI
								// placeholder set in options.
								imageLoader.displayImage("", ivShowUserPic,
										options, animateFirstListener);
							}

							// 用户名
							if (jsonResult.has("nickname")) {
								nickname = jsonResult.getString("nickname");
								tvUsername.setText(jsonResult
										.getString("nickname"));
							} else {
								nickname = jsonResult.getString("username");
								tvUsername.setText(jsonResult
										.getString("username"));
							}
							// 地址
							if (jsonResult.has("address")) {
								tvUserGPSAddress.setText(jsonResult
										.getString("address"));
							}
							// 个性签名
							if (jsonResult.has("descriptions")) {
								tvUserSignature.setText(jsonResult
										.getString("descriptions"));
							}

							// 粉丝数量
							if (jsonResult.has("supportnum")) {
								number_fans.setText(jsonResult
										.getString("supportnum"));
							}
							// 关注数量
							if (jsonResult.has("attentionnum")) {
								number_attentions.setText(jsonResult
										.getString("attentionnum"));
							}
							// 个人作品数量
							if (jsonResult.has("newsnum")) {
								number_works.setText(jsonResult
										.getString("newsnum"));
							}
							// 个人收藏数量
							if (jsonResult.has("collectionnum")) {
								number_userstrores.setText(jsonResult
										.getString("collectionnum"));
							} else {
								number_userstrores.setText("0");
							}

							// 是否关注，（0-未关注，其他-已关注）
							if (jsonResult.has("isattention")) {
								// 0 means not followed, so the button offers to follow; any other
								// value offers to unfollow.
								if (jsonResult.getInt("isattention") == 0) {
									// 没有被关注
									tvRightHint.setText("关注");
								} else {
									// 已经被关注
									tvRightHint.setText("取消关注");
								}
							}

						}
						if (jsonResult != null
								&& "2".equals(jsonResult.getString("result"))) {
							reLayoutLoading.setVisibility(View.GONE);
							reLayoutReload.setVisibility(View.VISIBLE);
							ViewTools.showShortToast(aContext,
									jsonResult.getString("message"));
						}
						if (jsonResult != null
								&& "3".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext, "服务器错误");
							reLayoutLoading.setVisibility(View.GONE);
							reLayoutReload.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Shows the reload overlay only if no header response has succeeded yet,
						// so an already filled header stays on screen.
						if (!isInfoLoaded) {
							reLayoutLoading.setVisibility(View.GONE);
							reLayoutReload.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					pullRefreshScrollview.onRefreshComplete();
				}

			});
		}

	}

	/*
	 * 获取新闻列表
	 */
	private class GetNewsList extends BaseRequestPost {
		/**
		 * The isClear parameter shadows the field, so each callback keeps the mode of its own
		 * request.
		 */
		public GetNewsList(final boolean isClear) {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					reLayoutReload.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.VISIBLE);
					RlLoadClickMore.setVisibility(View.GONE);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Cleared on success and failure alike, so the bottom-scroll trigger can fire
					// again.
					isLoading = false;
					reLayoutLoading.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.GONE);
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// A successful refresh replaces the list, resets pageIndex to 1
								// and stores the new total.
								if (isClear && newsList != null) {
									// 清除原有的数据
									newsList.clear();
									pageIndex = 1;
									allCount = jsonObject.getInt("allcount");
								}
								// The refresh time is stored when the list is empty before
								// appending, that is after a refresh has cleared it or on the very
								// first load.
								if (newsList == null || newsList.size() == 0) {
									// 记录刷新时间
									UtilTools.setStringSharedPreferences(
											aContext,
											CommonData.SPREFRESHTIME
													+ allpaper,
											CommonData.SPREFRESHTIME
													+ allpaper, DateHelper
													.getNow());
								}
								newsList.addAll(UtilTools
										.getListFromJSONArray(
												jsonObject.getJSONArray("list"),
												new HNewsBean(), HNewsBean.class));

								allPaperAdapter.notifyDataSetChanged();
								// The tap-to-load row shows only while items remain. Example:
								// allcount 30 with 24 loaded shows it; with 30 loaded both rows
								// are hidden.
								if (jsonObject.getInt("allcount") > newsList
										.size()) {
									RlLoadingMore.setVisibility(View.GONE);
									RlLoadClickMore.setVisibility(View.VISIBLE);
								} else {
									RlLoadingMore.setVisibility(View.GONE);
									RlLoadClickMore.setVisibility(View.GONE);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
								// Rolls back only a load-more page above 1; a refresh never
								// changed pageIndex.
								if (!isClear && pageIndex > 1) {
									pageIndex = pageIndex - 1;
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								if (!isClear && pageIndex > 1) {
									pageIndex = pageIndex - 1;
								}
							}
						} else {
							if (!isClear && pageIndex > 1) {
								pageIndex = pageIndex - 1;
							}
						}
					} catch (Exception e) {
						// Any parse or field error is handled like a failed request: the page
						// number is rolled back.
						if (!isClear && pageIndex > 1) {
							pageIndex = pageIndex - 1;
						}

						// With any item already listed, the reload overlay stays hidden
						// and only a toast plus the load-more row are shown.
						if (newsList.size() > 0) {
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						RlLoadClickMore.setVisibility(View.VISIBLE);
						e.printStackTrace();

					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure rolls back a load-more page the same way as a server
					// error.
					isLoading = false;
					error.printStackTrace();
					if (!isClear && pageIndex > 1) {
						pageIndex = pageIndex - 1;
					}

					// Same rule as a parse error: existing items stay on screen, and only an empty
					// list falls back to the reload overlay.
					if (newsList.size() > 0) {
						reLayoutLoading.setVisibility(View.GONE);
						reLayoutReload.setVisibility(View.GONE);
						RlLoadClickMore.setVisibility(View.VISIBLE);
					} else {
						// 显示重新加载按钮
						reLayoutLoading.setVisibility(View.GONE);
						reLayoutReload.setVisibility(View.VISIBLE);
						RlLoadClickMore.setVisibility(View.GONE);
					}
					ViewTools.showShortToast(aContext, "网络出错");
				}
			});
		}
	}

	/** 增加关注 */
	private class AddAttentionService extends BaseRequestPost {
		public AddAttentionService() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(aContext, "正在执行操作...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							// "1" means success, "2" carries a server message to show, any other
							// value is reported as a server error.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								tvRightHint.setText("取消关注");
								ViewTools.showShortToast(aContext, "关注成功！");
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												jsonObject));
							} else {
								ViewTools.showShortToast(aContext, "服务器错误");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "关注失败");
				}

			});
		}
	}

	/** 取消关注 */
	private class RemoveAttentionService extends BaseRequestPost {
		public RemoveAttentionService() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(aContext, "正在执行操作...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(aContext, "取消关注成功！");
								tvRightHint.setText("关注");
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												jsonObject));
							} else {
								ViewTools.showShortToast(aContext, "服务器错误");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "关注失败");
				}

			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen started with request code 7 that returns RESULT_OK triggers a full refresh of
		// header and list.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 7) {
			onRefreshData();
		}
	}
}
