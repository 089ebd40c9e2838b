/*
 * Runs a keyword search over three result kinds: users, impression tags and activities. Each kind
 * is fetched by its own POST to the search service and shown in its own list or grid. Tapping the
 * edit text unlocks the search bar, and the search button then fires one request per kind with the
 * same keyword. Each GetNewsSearchList keeps its kind, so its reply fills only the matching view,
 * while the three tab labels only switch which result view is visible and never re-query. When the
 * launching intent carries the search-name extra, recommended users are loaded without any typed
 * keyword.
 */
package com.ixberix.solralin.htyx.ui;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.adapter.HFansAdapter;
import com.ixberix.solralin.adapter.HMarkSearchAdapter;
import com.ixberix.solralin.adapter.HNewsSquareAdapter;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.AttentionBean;
import com.ixberix.solralin.bean.HNewsBean;
import com.ixberix.solralin.bean.HSearchMarkBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.GridViewInScroll;
import com.ixberix.solralin.view.ListViewInScroll;
import com.ixberix.htyx.R;

import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity {

	@ViewInject(R.id.btnLeft)
	private Button btnLeft;

	@ViewInject(R.id.btnRight)
	private Button btnRight;

	@ViewInject(R.id.listViewUser)
	private ListViewInScroll listViewUser;

	@ViewInject(R.id.listViewMark)
	private ListViewInScroll listViewMark;

	@ViewInject(R.id.gridViewAction)
	private GridViewInScroll gridViewAction;

	/**
	 * These four views are found by id in initView rather than injected, so they stay null until
	 * initView has run.
	 */
	private TextView tvAttention;

	private EditText etSeach;

	private Button btnSearch;

	private LinearLayout searchBar;// 包裹查找框的布局

	/**
	 * Set only in the search button handler, after trimming; both refresh methods send whatever it
	 * holds at the moment they are called.
	 */
	private String search;// 文字搜索框的内容

	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;

	@ViewInject(R.id.tvUser)
	private TextView tvUser;
	@ViewInject(R.id.tvMark)
	private TextView tvMark;
	@ViewInject(R.id.tvAction)
	private TextView tvAction;

	private String typeid = "1";// 1用户2印象标签3活动

	private boolean isClear = false;

	private String requestNewsclassName = "搜索";// 正在执行的网络请求名称

	@OnClick(R.id.btnLeft)
	public void onClickBack(View v) {
		aContext.finish();
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onCreate(Bundle iBundle) {
		super.onCreate(iBundle);
		LoadData();// 加载数据

		// Listeners are attached after super.onCreate, so every view used here must already be
		// bound by then, or these calls throw a NullPointerException.
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JumpTools.JumpToShareFriend(aContext);
			}
		});
		etSeach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchBarDo();

			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the empty check, so it closes even when the toast
				// rejects the query.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSeach.getWindowToken(), 0); // 强制隐藏键盘

				// The trimmed text is both what is checked and what every request sends, so an
				// input of " cat " is searched as "cat".
				search = etSeach.getText().toString().trim();

				if (UtilTools.isNullOrEmpty(search)) {
					ViewTools.showShortToast(aContext, "搜索关键字不能为空");
					return;
				}
				// Three independent requests run with the same keyword, and their replies may
				// arrive in any order; that is harmless because each reply only touches the view
				// for its own kind.
				onRefreshData("1");
				onRefreshData("2");
				onRefreshData("3");
			}
		});
		// All three tab handlers set the same six properties, highlighting one label and showing
		// one result view. A new tab must update all of them to keep exactly one view visible.
		tvUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvUser.setBackgroundResource(R.drawable.shape_bg_circle_black);
				tvMark.setBackgroundResource(R.drawable.transparent);
				tvAction.setBackgroundResource(R.drawable.transparent);
				listViewUser.setVisibility(View.VISIBLE);
				listViewMark.setVisibility(View.GONE);
				gridViewAction.setVisibility(View.GONE);
			}
		});

		tvMark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvUser.setBackgroundResource(R.drawable.transparent);
				tvMark.setBackgroundResource(R.drawable.shape_bg_circle_black);
				tvAction.setBackgroundResource(R.drawable.transparent);
				listViewUser.setVisibility(View.GONE);
				listViewMark.setVisibility(View.VISIBLE);
				gridViewAction.setVisibility(View.GONE);
			}
		});
		tvAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvUser.setBackgroundResource(R.drawable.transparent);
				tvMark.setBackgroundResource(R.drawable.transparent);
				tvAction.setBackgroundResource(R.drawable.shape_bg_circle_black);
				listViewUser.setVisibility(View.GONE);
				listViewMark.setVisibility(View.GONE);
				gridViewAction.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);
		// 代码改变的输入框
		tvAttention = (TextView) findViewById(R.id.tvAttention);
		etSeach = (EditText) findViewById(R.id.etSeach);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		searchBar = (LinearLayout) findViewById(R.id.rl2);
	}

	// 更改输入框布局
	private void searchBarDo() {
		// 设置提示框消失
		tvAttention.setVisibility(View.GONE);

		// The new params replace the bar's old ones entirely, sizing it to its content at the
		// parent's right edge, vertically centred. Using the RelativeLayout params type assumes
		// the bar sits in a RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		searchBar.setLayoutParams(lp);
		// 设置查找框获得焦点和键盘输入
		etSeach.setFocusableInTouchMode(true);
		// 设置搜索按钮可用
		btnSearch.setEnabled(true);
	}

	// 刷新网络请求
	public void onRefreshData(String typeid) {
		// The kind passed in shadows the typeid field, so the argument, not the field, decides
		// which view the reply fills.
		isClear = true;

		JSONObject params = new JSONObject();
		try {
			params.put("keyword", search);
			params.put("typeid", typeid);
			// A new request object per call carries its own kind into the callback, so concurrent
			// calls do not overwrite each other.
			new GetNewsSearchList(typeid).execute(
					CommonRequestUrl.SearchService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onRefreshDataRecommend(String typeid) {
		isClear = true;

		// Same body as onRefreshData plus isrecommend 1. When reached from initViewVisible before
		// any search has run, search is still null, and JSONObject.put with a null value leaves
		// keyword out of the body.
		JSONObject params = new JSONObject();
		try {
			params.put("keyword", search);
			params.put("typeid", typeid);
			params.put("isrecommend", 1);
			new GetNewsSearchList(typeid).execute(
					CommonRequestUrl.SearchService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加载更多
	public void onLoadMore() {

	}

	// 获取搜索结果
	private class GetNewsSearchList extends BaseRequestPost {

		/**
		 * The final typeid is captured by the callback, which uses it to choose the bean class,
		 * the adapter and the target view. A kind other than "1", "2" or "3" falls through every
		 * branch and changes nothing.
		 */
		public GetNewsSearchList(final String typeid) {

			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "获取数据失败");

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// A null body is skipped silently. Invalid JSON, or a missing list array,
						// throws into the catch below and shows the failure toast.
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// On result "1" the list is parsed and shown; on "2" that kind's view
							// is emptied so rows from an earlier search do not linger; on "3" a
							// server-error toast appears; any other value leaves the view as it
							// was.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								if (typeid.equals("1")) {

									// Each success builds a fresh adapter, replacing what the view
									// showed rather than appending to it.
									List<BaseBean> list_user = UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new AttentionBean(),
													AttentionBean.class);
									HFansAdapter userAdapter = new HFansAdapter(
											aContext, list_user, mInflater);
									listViewUser
											.setAdapter(userAdapter);
								} else if (typeid.equals("2")) {

									List<BaseBean> list_mark = UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new HSearchMarkBean(),
													HSearchMarkBean.class);
									HMarkSearchAdapter search_Adapter = new HMarkSearchAdapter(
											aContext, list_mark);
									listViewMark
											.setAdapter(search_Adapter);
								} else if (typeid.equals("3")) {

									List<BaseBean> list_newsAction = UtilTools
											.getListFromJSONArray(jsonObject
													.getJSONArray("list"),
													new HNewsBean(),
													HNewsBean.class);
									HNewsSquareAdapter news_search_Adapter = new HNewsSquareAdapter(
											aContext, mInflater, list_newsAction);
									gridViewAction
											.setAdapter(news_search_Adapter);
								}

							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								if (typeid.equals("1")) {
									listViewUser.setAdapter(null);
								} else if (typeid.equals("2")) {
									listViewMark.setAdapter(null);
								} else if (typeid.equals("3")) {
									gridViewAction.setAdapter(null);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");

							}
						}
					} catch (Exception e) {
						ViewTools.showShortToast(aContext, "获取数据失败");
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 当intent中包含搜索标记时显示推荐好友
	 */
	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.icon_fan_friends);
		// Without the extra, the screen waits for a typed search. With it, the title changes, the
		// right button hides, and kind "1" loads at once with isrecommend set.
		if (getIntent().hasExtra(CommonData.INTENT_SEARCH_NAME)) {
			tvCenterTitle.setText("推荐好友");
			btnRight.setVisibility(View.GONE);
			onRefreshDataRecommend("1");
		}
	}

	@Override
	protected void LoadData() {

	}
}
