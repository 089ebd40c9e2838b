/*
 * Shows one user's collected items as a grid of square images with pull-to-refresh and load-more,
 * fetched 21 at a time from the collection service with that user's id sent as otherid. The fetch
 * callback in GetNewsList either replaces or extends newsList, depending on isClear. It then
 * rebuilds deleteList as a parallel list of selection flags. When the shown user is the logged-in
 * one, the right title button drives a small state machine held in rightButtonMode. It lets the
 * owner tick items and remove them through DeleteDGCollection, after which page 1 is fetched
 * again.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.CollectionBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserStoreActivity extends BaseActivity {

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView gvAllPaper;
	private StoreAdapter newsAdapter;
	// 加载更多
	private RelativeLayout RlLoadingMore;

	// 标题栏
	@ViewInject(R.id.rootView)
	private View rootView;
	@ViewInject(R.id.btnLeft)
	private Button btnLeft;
	@ViewInject(R.id.btnRightText)
	private TextView btnRightText;
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.reLayoutLoading)
	private RelativeLayout reLayoutLoading;
	@ViewInject(R.id.reLayoutReload)
	private RelativeLayout reLayoutReload;

	// 用于存储返回的收藏
	private List<BaseBean> newsList;
	private final String Userstore = "Userstore";
	/**
	 * One-based page number of the last request; load-more raises it before sending, refresh
	 * resets it to 1, and the callbacks step it back on a failed load so the same page is asked
	 * for again.
	 */
	private int pageIndex = 1;
	/**
	 * Set true by onRefreshData and false by onLoadMore; the fetch callback reads it to decide
	 * whether existing items are dropped before new ones are added.
	 */
	private boolean isClear = false;

	/**
	 * Owner of the listed collection, sent as otherid and compared with the logged-in user to
	 * decide whether editing is offered.
	 */
	private String userid = null;
	/**
	 * Created when a delete is confirmed and dismissed by both DeleteDGCollection callbacks.
	 */
	private ProgressDialog progressDialog;

	// 与newsList一一对应，记录各项是否被选中删除
	private List<Boolean> deleteList = new ArrayList<Boolean>();
	/**
	 * Holds one of the three constants below; RIGHT_EDIT_MODE is the browsing state (button reads
	 * 编辑, taps open details), while the other two show the checkboxes.
	 */
	private int rightButtonMode = RIGHT_EDIT_MODE;

	/**
	 * 编辑收藏
	 */
	private static final int RIGHT_EDIT_MODE = 1;
	/**
	 * 删除收藏
	 */
	private static final int RIGHT_DELETE_MODE = 2;
	/**
	 * 取消编辑
	 */
	private static final int RIGHT_CANCEL_MODE = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoadData();
		onRefreshData();

		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});

		reLayoutReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});

		// Before each pull, the last-updated label is rebuilt from the time stored under
		// SPREFRESHTIME plus Userstore, defaulting to 从未刷新; returning false leaves the touch for
		// the grid to handle.
		mPullRefreshGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String oldRefreshTime = UtilTools.getStringSharedPreferences(
						aContext, CommonData.SPREFRESHTIME + Userstore,
						CommonData.SPREFRESHTIME + Userstore, "从未刷新");

				mPullRefreshGridView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								DateHelper.cntTimeDifference(oldRefreshTime,
										"前"));
				return false;

			}
		});

		// 下拉刷新
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {

				onRefreshData();
			}
		});
		// 加载更多
		mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				RlLoadingMore.setVisibility(View.VISIBLE);
				onLoadMore();
			}
		});
		// Cycle: 编辑 moves to 取消 and shows empty checkboxes, 取消 returns to 编辑, and 删除 (reached only
		// by ticking items in the grid) asks for confirmation. Taps are ignored until the first
		// successful load has created the adapter.
		btnRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newsAdapter != null) {
					switch (rightButtonMode) {
					case RIGHT_EDIT_MODE:
						rightButtonMode = RIGHT_CANCEL_MODE;
						btnRightText.setText("取消");
						newsAdapter.notifyDataSetChanged();
						break;
					case RIGHT_DELETE_MODE:
						deleteItemNotice();
						break;
					case RIGHT_CANCEL_MODE:
						rightButtonMode = RIGHT_EDIT_MODE;
						btnRightText.setText("编辑");
						newsAdapter.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
			}
		});

	}

	@Override
	protected void initData() {
		// The id arrives in the intent extra named userstore.
		userid = getIntent().getStringExtra("userstore").toString();
		newsList = new ArrayList<BaseBean>();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_userstore);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setShowIndicator(false);
		gvAllPaper = mPullRefreshGridView.getRefreshableView();
		RlLoadingMore = (RelativeLayout) findViewById(R.id.RlLoadingMore);
	}

	// 刷新
	public void onRefreshData() {
		// A refresh always requests page 1 with isClear set, so the callback empties newsList and
		// binds a fresh adapter.
		isClear = true;
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("pageindex", pageIndex);
			// Same page size as onLoadMore; the two must agree or pages would overlap or skip
			// items.
			params.put("pagesize", 21);
			params.put("otherid", userid);
			new GetNewsList().execute(
					CommonRequestUrl.GetCollectionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 加载
	public void onLoadMore() {
		isClear = false;
		JSONObject params = new JSONObject();
		try {
			// Example: with page 1 shown, reaching the last item requests page 2; if that request
			// fails, pageIndex falls back to 1.
			pageIndex++;
			params.put("pageindex", pageIndex);
			params.put("pagesize", 21);
			params.put("otherid", userid);
			new GetNewsList().execute(
					CommonRequestUrl.GetCollectionService, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initViewVisible() {
		btnLeft.setVisibility(View.VISIBLE);
		tvCenterTitle.setVisibility(View.VISIBLE);
		tvCenterTitle.setText("收藏");
		btnRightText.setText("编辑");
		// Only the owner of the collection sees the edit button, so only the owner can delete.
		if (userid.equals(BaseApplication.getLoginUserBean().getUserid().toString())) {
			btnRightText.setVisibility(View.VISIBLE);
		} else {
			btnRightText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void LoadData() {

	}

	/**
	 * Holds the list object it was built with, so items appended to newsList appear after
	 * notifyDataSetChanged; when newsList is replaced, a new adapter is created instead.
	 */
	private class StoreAdapter extends BaseAdapter {
		private List<BaseBean> list;
		private Activity mContext;
		private DisplayImageOptions optionslist;
		protected ImageLoader imageLoader = ImageLoader
				.getInstance();

		public StoreAdapter(Activity context, List<BaseBean> list) {
			this.mContext = context;
			this.list = list;
			initData();
		}

		// 初始化数据
		private void initData() {
			// 图片加载参数
			optionslist = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_load_tran_640x640)
					.showImageForEmptyUri(R.drawable.image_load_tran_640x640)
					.showImageOnFail(R.drawable.image_load_tran_640x640)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; item data is read from list directly.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			// 多选框
			private CheckBox checkbDelete;
			// 图片
			private ImageView ivPic;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, so the
			// holder tag is never read back.
			ViewHolder holder = new ViewHolder();
			View view = mContext.getLayoutInflater().inflate(R.layout.item_userstore_foractivity, null, false);
			holder.checkbDelete = (CheckBox) view.findViewById(R.id.checkbDelete);
			holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);

			// Each cell is a square one third of the screen width, e.g. 1080 px gives 360 by 360;
			// the checkbox gets the same centred size so it covers the image.
			int width = mContext.getWindowManager().getDefaultDisplay().getWidth() / 3;
			int height = mContext.getWindowManager().getDefaultDisplay().getWidth() / 3;

			RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(width, height);
			lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.ivPic.setLayoutParams(lparams);
			holder.checkbDelete.setLayoutParams(lparams);
			view.setTag(holder);

			if (list != null && list.size() > 0) {
				final CollectionBean bean = (CollectionBean) list.get(position);
				// picurl may carry several URLs and only the first is shown; with none, the empty
				// URI brings up the placeholder set in initData.
				List<String> listpic = UtilTools.getListUrls(NStringTools
						.GetResultString(bean.getPicurl(), ""));
				if (listpic != null && listpic.size() > 0) {
					imageLoader.displayImage(
							listpic.get(0),
							holder.ivPic, optionslist);
				} else {
					imageLoader.displayImage("",
							holder.ivPic, optionslist);
				}
				// 设置删除多选框
				setDeleteCheckBox(holder.checkbDelete, position);
				final CheckBox checkBox = holder.checkbDelete;
				// The checkbox only mirrors state: its own listeners are removed and it is not
				// clickable, so taps reach the row listener, which updates deleteList and the box
				// together.
				holder.checkbDelete.setOnCheckedChangeListener(null);
				holder.checkbDelete.setOnClickListener(null);
				holder.checkbDelete.setClickable(false);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In browsing mode a tap opens the picture detail for the item's newsid;
						// in the other modes it toggles that item's flag.
						if (rightButtonMode != RIGHT_EDIT_MODE) {
							if (deleteList.get(position)) {
								deleteList.set(position, false);
								checkBox.setChecked(false);
							} else {
								deleteList.set(position, true);
								checkBox.setChecked(true);
							}
							// 查看所有item，是否有选择删除项
							boolean hasDelete = false;
							for (int i = 0; i < deleteList.size(); i++) {
								if (deleteList.get(i)) {
									hasDelete = true;
									break;
								}
							}
							if (hasDelete) {
								btnRightText.setText("删除");
								rightButtonMode = RIGHT_DELETE_MODE;
							} else {
								btnRightText.setText("取消");
								rightButtonMode = RIGHT_CANCEL_MODE;
							}
							newsAdapter.notifyDataSetChanged();
						} else {
							JumpTools.JumpToDetailPics(aContext, bean.getNewsid());
						}
					}
				});
			}
			return view;
		}

		/**
		 * 设置删除多选框
		 * 
		 * @param checkBox
		 * @param position
		 */
		private void setDeleteCheckBox(CheckBox checkBox, int position) {
			// position must lie within deleteList; this holds because every successful fetch
			// rebuilds deleteList to newsList's size.
			if (rightButtonMode != RIGHT_EDIT_MODE) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(deleteList.get(position));
			} else {
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	// 删除收藏事件
	private void deleteItemNotice() {
		ViewTools.showConfirm(aContext, "提示信息", "确定删除所选收藏吗？", "确定", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// The loading dialog is shown before the request is built, and
						// DeleteDGCollection dismisses it.
						progressDialog = ViewTools.showLoading(aContext, null, "正在删除中...");
						if (newsList.size() > 0) {
							try {
								// Ids are joined with a leading comma that replaceFirst strips
								// afterwards, e.g. selected ids 5 and 9 give ",5,9" then "5,9".
								// The loop indexes newsList by deleteList's positions, so the two
								// lists must have the same size.
								String ids = "";
								for (int i = 0; i < deleteList.size(); i++) {
									CollectionBean bean = (CollectionBean) newsList
											.get(i);
									if (deleteList.get(i)) {
										String idDel = bean.getNewsid()
												.toString();
										ids = ids + "," + idDel;
									}
								}
								JSONObject params = new JSONObject();
								try {
									// The logged-in user's id is sent, which matches the listed
									// userid because deleting is offered only to the owner.
									params.put("userid", BaseApplication
											.getLoginUserBean().getUserid());
									params.put("newsid", ids.replaceFirst(",",
											""));

									new DeleteDGCollection().execute(
											CommonRequestUrl.DeleteCollectionService,
											params);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
	}

	// 获取收藏
	private class GetNewsList extends BaseRequestPost {

		public GetNewsList() {
			super(mHttpUtils, new RequestCallBack<String>() {
				// 开始网络请求
				@Override
				public void onStart() {
					super.onStart();
					// Hides the reload panel as each fetch starts.
					reLayoutReload.setVisibility(View.GONE);

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {

					// The pull indicator and both loading overlays are cleared before the response
					// is examined, whatever it holds.
					mPullRefreshGridView.onRefreshComplete();
					reLayoutLoading.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.GONE);

					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// 返回值为1，请求收藏成功
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// A refresh empties the list here, so the replace branch below
								// always runs for page 1.
								if (isClear) {
									if (newsList != null)
										newsList.clear();
								}
								// The list is non-empty only when a further page is being
								// appended; all flags are reset, e.g. 21 shown plus 21 new gives
								// 42 unticked entries.
								if (newsList != null && newsList.size() != 0) {
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													jsonObject
															.getJSONArray("list"),
													new CollectionBean(),
													CollectionBean.class));
									deleteList.clear();
									for (int i = 0; i < newsList.size(); i++) {
										deleteList.add(false);
									}

								} else {
									// Without a list key, newsList stays as the emptied list and
									// the adapter shows no items.
									if (jsonObject.has("list")) {
										newsList = UtilTools
												.getListFromJSONArray(
														jsonObject
																.getJSONArray("list"),
														new CollectionBean(),
														CollectionBean.class);
									}
									deleteList.clear();
									for (int i = 0; i < newsList.size(); i++) {
										deleteList.add(false);
									}
									// newsList now points to a new list object, so a new adapter
									// is needed to show it.
									newsAdapter = new StoreAdapter(aContext,
											newsList);
									gvAllPaper.setAdapter(newsAdapter);
									// 记录刷新时间
									UtilTools.setStringSharedPreferences(
											aContext,
											CommonData.SPREFRESHTIME
													+ Userstore,
											CommonData.SPREFRESHTIME
													+ Userstore,
											DateHelper.getNow());
								}
								// With the selection dropped, a pending 删除 goes back to 取消.
								if (rightButtonMode == RIGHT_DELETE_MODE) {
									rightButtonMode = RIGHT_CANCEL_MODE;
									btnRightText.setText("取消");
								}
								newsAdapter.notifyDataSetChanged();
							}

							// 返回值为2，没有更多数据了。
							else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// Result 2 means no more data: a later page just hides the footer,
								// while page 1 empties the grid if an adapter already exists.
								if (pageIndex != 1) {
									RlLoadingMore.setVisibility(View.GONE);
								} else if (newsList != null) {
									// 加载的newsList为空
									if (newsAdapter != null) {
										newsList.clear();
										newsAdapter.notifyDataSetChanged();
									}
								}
							}
						} else {
							// A reply with no body steps the page back so the next load-more
							// retries it.
							if (pageIndex > 1)
								pageIndex--;
						}
					} catch (Exception ex) {
						if (pageIndex > 1)
							pageIndex--;
						// The reload panel is shown unless more than one item is already loaded.
						if (newsList != null && newsList.size() > 1) {
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);

						}
						ViewTools.showShortToast(aContext, "获取数据失败");
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					mPullRefreshGridView.onRefreshComplete();

					// Same rollback and reload-panel rule as the parse-failure path above.
					if (pageIndex > 1)
						pageIndex--;
					if (newsList != null && newsList.size() > 1) {
						reLayoutReload.setVisibility(View.GONE);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
					}
					reLayoutLoading.setVisibility(View.GONE);
					RlLoadingMore.setVisibility(View.GONE);
					ViewTools.showShortToast(aContext, "网络错误");

				}
			});
		}
	}

	/**
	 * Sends the selected ids to the delete service and, on success, resets the screen by
	 * refetching page 1.
	 */
	private class DeleteDGCollection extends BaseRequestPost {

		public DeleteDGCollection() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// progressDialog was assigned by deleteItemNotice before this request was
					// sent.
					progressDialog.dismiss();
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// 返回值为1，删除收藏成功
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								// After a delete the screen returns to browsing mode, and the
								// refresh rebuilds newsList and deleteList from the server.
								rightButtonMode = RIGHT_EDIT_MODE;
								btnRightText.setText("编辑");
								ViewTools.showShortToast(aContext, "删除收藏成功");
								reLayoutLoading.setVisibility(View.VISIBLE);
								onRefreshData();

							}

							// Result 2 shows the server's own message text; result 3 shows a fixed
							// server-error notice.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showLongToast(
										aContext,
										UtilTools.getJSONString("message",
												jsonObject));
							}

							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}

}
