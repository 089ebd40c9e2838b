/*
 * Shows a private conversation between the user in userid and the user in toid, loads it from the
 * server page by page, and posts new messages. initData reads the ids and nickname from the
 * launching intent and initView wires the views; onCreate then builds the shared messageList,
 * attaches MessageAdapter, requests the first page and registers RefreshReceiver.
 * GetDGMessageService appends each page of 20 to messageList and advances pageIndex.
 * AddDGMessageService posts one message, and when the result is "1", onSendMessageSuccess inserts
 * it locally. The adapter reads messageList in reverse, so index 0, where a sent message is
 * inserted, is the last row, and entries appended from later pages show above it.
 */
package com.ixberix.solralin.htyx.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zshu.android.common.util.DateHelper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.bean.MessageBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.CommonStaticData;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.htyx.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

// 发表私信的页面
public class SendMessageActivity extends BaseActivity {
	/**
	 * View states passed to setLoadViewState; each one decides which of the reload and loading
	 * layouts is visible.
	 */
	private final static int VIEW_STATE_NOMARL = 0;
	private final static int VIEW_STATE_RELOAD = 1;
	private final static int VIEW_STATE_LOADING_LAUNCH = 2;
	private final static int VIEW_STATE_LOADING_USUAL = 3;
	private final String TOMESSAGE = "TOMESSAGE";
	/** 控件声明 **/
	private Button btnLeft;
	private Button btnSend;
	private TextView tvCenterTitle;
	private EditText etMessage;
	private List<BaseBean> messageList;
	private ProgressDialog progressDialog;
	private MessageAdapter messageAdapter;
	private ListView mListView;
	/**
	 * Page number sent in the next list request. It starts at 1, grows by one after each page that
	 * adds entries, and is reset to 1 by RefreshReceiver and when isClear is consumed.
	 */
	private int pageIndex = 1;
	/**
	 * Set by RefreshReceiver so that the next list response that adds entries first empties
	 * messageList; it is reset to false once that happens.
	 */
	private boolean isClear = false;
	private PullToRefreshListView mPullRefreshListView;
	private RelativeLayout reLayoutReload;
	private RelativeLayout reLayoutLoading;
	private String userid = null;
	private String toid = null;
	private String nickname = null;
	private DisplayImageOptions imageoptions;
	/**
	 * Avatar of the logged-in user, stored on each message built locally after a send; it stays
	 * null when no user is logged in.
	 */
	private String userFaceUrl = null;
	/**
	 * Read from the intent in initData; when false, onCreate shows the list without requesting a
	 * page.
	 */
	private boolean isLaunchRefresh=true;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// userid must be non-null for onRefreshData to send any request.
		userid = intent.getStringExtra(CommonData.INTENT_USER_ID);
		toid = intent.getStringExtra(CommonData.INTENT_TO_ID);
		nickname = intent.getStringExtra(CommonData.INTENT_NICKNAME);
		isLaunchRefresh=intent.getBooleanExtra("isLaunchRefresh", true);
		if (UtilTools.isLogin()) {
			LoginUserBean userBean = BaseApplication.getLoginUserBean();
			if (userBean != null) {
				userFaceUrl = userBean.getFacepicurl();
			}
		}
		// Stores the open conversation's toid in shared preferences; the back-key and left-button
		// paths remove it again.
		UtilTools.setMessageToidSharePrefrence(aContext, toid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, and the method returns false for every key, including back
		// after the activity was finished.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UtilTools.removeMessageToidSharePrefrence(aContext,toid);
			unregistRefreshBroadcastReceiver(aContext);
			// If MainTabActivity is running, the activity just finishes; otherwise
			// JumpTools.JumpToMain is called before finishing.
			if (UtilTools.isAppStart(aContext, MainTabActivity.class.getName())) {
				aContext.finish();
			} else {
				JumpTools.JumpToMain(aContext);
				aContext.finish();
			}
            break;
		}
		return false;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sendmessage);
		/** 默认输入法隐藏 **/
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// This second call replaces the mode set just above and keeps only the always-hidden
		// state, without the resize flag; the list response sets the resize flag again when fewer
		// than three messages are held.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		/** 给控件赋值 **/
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilTools.removeMessageToidSharePrefrence(aContext,toid);
				unregistRefreshBroadcastReceiver(aContext);
				if (UtilTools.isAppStart(aContext, MainTabActivity.class.getName())) {
					aContext.finish();
				} else {
					JumpTools.JumpToMain(aContext);
					aContext.finish();
				}
			}
		});
		tvCenterTitle.setVisibility(View.VISIBLE);
		// Titles shorter than 9 characters are shown whole. Longer ones keep the first 9
		// characters plus "...", so a 12-character nickname, or one of exactly 9, becomes 9
		// characters and three dots. The truncated value is written back to nickname, and locally
		// inserted messages carry it.
		if (nickname!=null&&nickname.length()<9) {
			tvCenterTitle.setText(nickname);
		}else if (nickname!=null) {
			nickname=nickname.substring(0,9)+"...";
			tvCenterTitle.setText(nickname);
		}

		etMessage = (EditText) findViewById(R.id.etMessage);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// validateDataIsNull returns true for empty text, so a request is sent only for
				// non-empty input; the text stays in the field until the send succeeds.
				if (!validateDataIsNull(etMessage, "消息")) {
					sendMessage(etMessage.getText().toString());
				}
			}
		});
		etMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.setSelection(mListView.getBottom());
			}
		});
		reLayoutReload = (RelativeLayout) findViewById(R.id.rlreload);
		reLayoutLoading = (RelativeLayout) findViewById(R.id.rlloading);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setShowIndicator(false);
		mListView = mPullRefreshListView.getRefreshableView();
		// Sets the pull labels on every touch and returns false so the pull-to-refresh view still
		// handles the gesture.
		mPullRefreshListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
						"放开加载历史消息");
				mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
						"下拉加载历史消息");
				return false;
			}
		});
		reLayoutReload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Retries the list request with the current pageIndex and shows the loading layout
				// while it runs.
				reLayoutLoading.setVisibility(View.VISIBLE);
				onRefreshData();
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
		mPullRefreshListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard, using the window token of
				// the decor view.
				View view1 = aContext.getWindow().peekDecorView();
				InputMethodManager inputmanger = (InputMethodManager) aContext
						.getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view1.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onRefreshData();
					}
				});
		// Avatar options: one placeholder for loading, empty URL and failure, memory and disk
		// caching, corners rounded with radius 10, and RGB_565 bitmaps.
		imageoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header)
				.showImageForEmptyUri(R.drawable.image_load_header)
				.showImageOnFail(R.drawable.image_load_header)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Posts one message from userid to toid, together with the location fields from
	 * CommonStaticData. If building the JSON throws, the error is printed and no request is sent.
	 */
	public void sendMessage(String message) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("toid", toid);
			jsonObject.put("message", message);
			jsonObject.put("location",NStringTools.GetResultString(CommonStaticData.LOCATION_ADDRESS, ""));
			jsonObject.put("coordinate",NStringTools.GetResultString(CommonStaticData.LOCATION_COORDINATE, ""));
			new AddDGMessageService().execute(CommonRequestUrl.AddMessageService, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests page pageIndex, 20 messages per page, for this conversation, and does nothing while
	 * userid is null. The first load, pull-down history, the reload layout and RefreshReceiver all
	 * use this call; pageIndex and isClear decide which page comes back and whether the list is
	 * replaced.
	 */
	public void onRefreshData() {
		if (userid != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", userid);
				jsonObject.put("toid", toid);
				jsonObject.put("pageindex", pageIndex);
				jsonObject.put("pagesize", 20);
				new GetDGMessageService().execute(CommonRequestUrl.GetMessageService, jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 6 is the one used when the user's own avatar is tapped in MessageAdapter,
		// so an OK result from that screen closes this one too.
		if (resultCode == RESULT_OK && requestCode == 6) {
			aContext.finish();
		}

	}

	private class GetDGMessageService extends BaseRequestPost {
		public GetDGMessageService() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// LOADING_USUAL hides only the reload layout and leaves the loading layout as
					// it was.
					setLoadViewState(VIEW_STATE_LOADING_USUAL);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The layouts are reset and the pull header is closed before parsing, so even
					// a malformed response ends the refresh.
					setLoadViewState(VIEW_STATE_NOMARL);
					mPullRefreshListView.onRefreshComplete();
					try {
						if (responseInfo != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Result "1" carries data, "2" carries a message shown as a toast, and
							// "3" switches to the reload layout; any other value changes nothing
							// beyond the reset above.
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								if (jsonObject.has("nickname")&&jsonObject.getString("nickname") != null) {
									nickname = jsonObject.getString("nickname");
									// Same rule as in initView: 9 or more characters are cut to 9
									// plus "...".
									if (nickname != null && nickname.length() < 9) {
										tvCenterTitle.setText(nickname);
									} else if (nickname != null) {
										nickname = nickname.substring(0, 9) + "...";
										tvCenterTitle.setText(nickname);
									}
								}

								// A page is added only while the server's allcount exceeds the
								// entries held. With allcount 45 and 40 entries held the page is
								// added; with 45 held, a toast says there is no more history.
								// isClear is checked only inside this branch.
								if (jsonObject.getInt("allcount") > messageList.size()) {
									if (isClear) {
										messageList.clear();
										pageIndex = 1;
										isClear = false;
									}
									// When the list was empty before this page, the view jumps to
									// the last row, where index 0 is shown. On later pages the
									// position stays, and the older entries appear above.
									if (messageList == null || messageList.size() == 0) {
										messageList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new MessageBean(), MessageBean.class));
										messageAdapter.notifyDataSetChanged();
										mListView.setSelection(messageList.size()-1);
									}else{
										messageList.addAll(UtilTools.getListFromJSONArray(jsonObject.getJSONArray("list"), new MessageBean(), MessageBean.class));
										messageAdapter.notifyDataSetChanged();
									}
									// The counter advances only after entries were added, so a
									// failed or empty response asks for the same page again.
									pageIndex = pageIndex + 1;
								} else {
									ViewTools.showShortToast(aContext, "没有历史消息了");
								}
								// With fewer than three messages, the resize flag is set again
								// along with the hidden keyboard state.
								if (messageList.size()<3) {
									getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
								}
							} else if (UtilTools.getJSONString("result",	jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result",jsonObject).equals("3")) {
								setLoadViewState(VIEW_STATE_RELOAD);
								ViewTools.showShortToast(aContext, "服务器错误");
							}
						}
					} catch (Exception e) {
						// On a parse error beyond the first page the list stays visible; the page
						// counter, advanced only after a page was added, stays. On the first page,
						// the reload layout is shown instead.
						if (pageIndex > 1) {
							reLayoutReload.setVisibility(View.GONE);
						} else {
							reLayoutReload.setVisibility(View.VISIBLE);
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On network failure the reload layout is hidden when more than one message is
					// held and shown otherwise, so a conversation with zero or one entry offers a
					// retry.
					mPullRefreshListView.onRefreshComplete();
					if (messageList.size() > 1) {
						reLayoutReload.setVisibility(View.GONE);
						setLoadViewState(VIEW_STATE_NOMARL);
					} else {
						reLayoutReload.setVisibility(View.VISIBLE);
						setLoadViewState(VIEW_STATE_RELOAD);
					}
					reLayoutLoading.setVisibility(View.GONE);
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}

	/**
	 * LOADING_USUAL touches only the reload layout, and values outside the four states are
	 * ignored.
	 */
	private void setLoadViewState(int viewState) {
		switch (viewState) {
		case VIEW_STATE_NOMARL:
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		case VIEW_STATE_RELOAD:
			reLayoutReload.setVisibility(View.VISIBLE);
			reLayoutLoading.setVisibility(View.GONE);
			break;
		case VIEW_STATE_LOADING_LAUNCH:
			reLayoutReload.setVisibility(View.GONE);
			reLayoutLoading.setVisibility(View.VISIBLE);
			break;
		case VIEW_STATE_LOADING_USUAL:
			reLayoutReload.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds the sent message from the text still in etMessage, so this must run before the field
	 * is cleared. The time comes from DateHelper.getNow and the avatar from userFaceUrl. Inserting
	 * at index 0 puts the message in the last row, which setSelection then scrolls to.
	 */
	private void onSendMessageSuccess() {
		MessageBean messageBean = new MessageBean();
		messageBean.setUserId(userid);
		messageBean.setToid(toid);
		messageBean.setNickname(nickname);
		messageBean.setMessage(etMessage.getText().toString());
		messageBean.setFacepicurl(userFaceUrl);
		messageBean.setCreatetime(DateHelper.getNow());
		messageList.add(0, messageBean);
		messageAdapter.notifyDataSetChanged();
		etMessage.setText("");
		mListView.setSelection(messageList.size()-1);
	}

	private class AddDGMessageService extends BaseRequestPost {
		public AddDGMessageService() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The dialog is kept in the shared progressDialog field and dismissed in both
					// onSuccess and onFailure.
					progressDialog = ViewTools.showLoading(aContext,"消息发送中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					if (responseInfo != null) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Only result "1" adds the message to the list and clears the input;
							// on "2" or "3" the text stays in the field.
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								onSendMessageSuccess();
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
							} else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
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
					ViewTools.showShortToast(aContext, "网络错误");
				}
			});
		}
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
	}

	/**
	 * Returns true when the field is empty, after a toast of name followed by "不能为空" and focus on
	 * the field; false means the text may be used.
	 */
	private boolean validateDataIsNull(EditText editText, String name) {
		boolean flag = false;
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the stored time of the last bound message used by MessageAdapter, so the next
		// conversation starts with no previous time.
		UtilTools.clearSharedPreferences(aContext, CommonData.SP_USERMESSAGETIME);
		// Does nothing after the back or left-button path, because
		// unregistRefreshBroadcastReceiver returns once receiver is null.
		unregistRefreshBroadcastReceiver(aContext);
	}
	
	/**
	 * Binds messageList in reverse: position p shows index size-p-1, so with 3 entries, position 0
	 * shows index 2 and position 2 shows index 0. Two row layouts are used, one for messages whose
	 * userId matches userid and one for the other party.
	 */
	class MessageAdapter extends BaseAdapter {
		final int TYPE_USER = 0;
		final int TYPE_TO = 1;
		private Activity context;
		private List<BaseBean> list;

		public MessageAdapter(Activity context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			MessageBean messageBean = (MessageBean) list.get(list.size() - position - 1);
			// Uses the same reversed index as getView and compares the ids after trimming spaces.
			return messageBean.getUserId().trim().equals(userid.trim()) ? TYPE_USER: TYPE_TO;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list.
			return list != null && list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 将二者同时显示
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderUser holderUser = null;
			ViewHolderTo holderTo = null;
			int type = getItemViewType(position);
			// A recycled convertView already carries the holder for this row's type, because the
			// list keeps views apart for each of the two types reported by getViewTypeCount.
			if (convertView == null) {
				switch (type) {
				case TYPE_USER:
					holderUser = new ViewHolderUser();
					convertView = mInflater.inflate(R.layout.item_message_user,null, false);
					holderUser.ivFacePic = (ImageView) convertView.findViewById(R.id.ivFacePic);
					holderUser.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
					holderUser.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					convertView.setTag(holderUser);
					break;
				case TYPE_TO:
					holderTo = new ViewHolderTo();
					convertView = mInflater.inflate(R.layout.item_message_to, null, false);
					holderTo.ivFacePic = (ImageView) convertView.findViewById(R.id.ivFacePic);
					holderTo.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
					holderTo.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					convertView.setTag(holderTo);
					break;
				}
			} else {
				switch (type) {
				case TYPE_USER:
					holderUser = (ViewHolderUser) convertView.getTag();
					break;
				case TYPE_TO:
					holderTo = (ViewHolderTo) convertView.getTag();
					break;
				}
			}
			String oldtime;
			if (list != null && list.size() > 0) {
				// oldtime is the createtime stored by the row bound just before this one, and this
				// row then stores its own. The time label therefore compares with whichever row
				// was bound last, not necessarily the row above.
				oldtime = UtilTools.getStringSharedPreferences(aContext,CommonData.SP_USERMESSAGETIME, "messagetime", null);
				switch (type) {
				case TYPE_USER:

					final MessageBean uBean = (MessageBean) list.get(list.size()-position-1);
					imageLoader.displayImage(uBean.getFacepicurl(),holderUser.ivFacePic, imageoptions,animateFirstListener);
					holderUser.tvMessage.setText(uBean.getMessage());
					String newtime = uBean.getCreatetime();
					UtilTools.setStringSharedPreferences(aContext,CommonData.SP_USERMESSAGETIME, "messagetime",uBean.getCreatetime());
					holderUser.ivFacePic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(aContext,UserCenterActivity.class);
							intent.putExtra(CommonData.INTENT_USER_ID,uBean.getUserId());
							// Request code 6 is handled in onActivityResult, which finishes this
							// screen on an OK result.
							aContext.startActivityForResult(intent, 6);
						}
					});
					// The time is shown only when this row is more than two whole minutes from the
					// previously bound row.
					if (isOverTwoMinutesApart(oldtime,newtime)) {
						holderUser.tvTime.setText(formatTime(uBean.getCreatetime()));
						holderUser.tvTime.setVisibility(View.VISIBLE);
					} else {
						holderUser.tvTime.setVisibility(View.GONE);
					}
					
					break;
				case TYPE_TO:

					final MessageBean tBean = (MessageBean) list.get(list.size()-position-1);
					imageLoader.displayImage(tBean.getFacepicurl(),holderTo.ivFacePic, imageoptions, animateFirstListener);
					holderTo.tvMessage.setText(tBean.getMessage());
					String newtime1 = tBean.getCreatetime();
					UtilTools.setStringSharedPreferences(aContext,CommonData.SP_USERMESSAGETIME, "messagetime",tBean.getCreatetime());
					holderTo.ivFacePic.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The other party's avatar opens their profile through JumpTools
							// without waiting for a result.
							JumpTools.JumpToShowUserInfo(aContext,tBean.getUserId());
						}
					});
					if (isOverTwoMinutesApart(oldtime,newtime1)) {
						holderTo.tvTime.setText(formatTime(tBean.getCreatetime()));
						holderTo.tvTime.setVisibility(View.VISIBLE);
					} else {
						holderTo.tvTime.setVisibility(View.GONE);
					}

					break;
				}
			}
			return convertView;
		}

		private boolean isOverTwoMinutesApart(String time1, String time2) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date oldtime;
			Date newtime;
			long dvalue = 0l;
			long gap = 0l;
			try {
				oldtime = formatter.parse(time1);
				newtime = formatter.parse(time2);
				dvalue = newtime.getTime() - oldtime.getTime();
				gap = Math.abs(dvalue);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Integer division truncates to whole minutes. For example, 10:00:00 and 10:03:30
			// differ by 210000 ms, which is 3 minutes, so the result is true. A gap of 2 minutes
			// 59 seconds gives 2, so the result is false. If either string fails to parse, gap
			// stays 0 and the label is hidden; this covers the first row after the stored time was
			// cleared.
			gap = gap / (1000 * 60);
			return gap > 2;
		}

		private class ViewHolderUser {
			ImageView ivFacePic = null;
			TextView tvMessage = null;
			TextView tvTime = null;
		}

		private class ViewHolderTo {
			ImageView ivFacePic = null;
			TextView tvMessage = null;
			TextView tvTime = null;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String formatTime(String time) {
		// Turns a "yyyy-MM-dd HH:mm:ss" string into month, day, a period word and a 12-hour clock.
		// An unparsable string returns an empty string.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		String s;
		try {
			s = formatter.format(format.parse(time));
			Calendar cal = Calendar.getInstance();
			String dif = "";
			// The time is reformatted to "MM-dd HH:mm" and parsed again, so the year and seconds
			// are dropped before the fields are read.
			cal.setTime(formatter.parse(s));
			// Hours below 6 give "凌晨 ", below 11 "上午 ", up to 13 "中午 ", up to 18 "下午 ", and later
			// hours "晚上 ".
			if (cal.get(Calendar.HOUR_OF_DAY) < 6){
				dif = "凌晨 ";
			}
			else if (cal.get(Calendar.HOUR_OF_DAY) < 11){
				dif = "上午 ";
			}
			else if (cal.get(Calendar.HOUR_OF_DAY) <= 13){
				dif = "中午 ";
			}
			else if (cal.get(Calendar.HOUR_OF_DAY) <= 18){
				dif = "下午 ";
				}
			else{
				dif = "晚上 ";
			}
			// HOUR is the 12-hour field and minutes are not padded, so 14:07 gives "下午 2时7分" and
			// 12:30 gives "中午 0时30分".
			return (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DATE) + "日 "
					+ dif + cal.get(Calendar.HOUR) + "时"
					+ cal.get(Calendar.MINUTE) + "分";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	public void setKeyIsOpen(boolean isOpen) {
	}
	
	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with action "android.intent.action.message" restarts loading from page
			// 1 and marks the list to be replaced by the next response that adds entries.
			isClear=true;
			pageIndex=1;
			onRefreshData();
		}
	}

	/** 注册刷新BROADCAST **/
	RefreshReceiver receiver;

	private void registRefreshBroadcastReceiver(Context context) {
		// Each call creates a new receiver instance and keeps it in receiver.
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.message");
		context.registerReceiver(receiver, filter);
	}

	private void unregistRefreshBroadcastReceiver(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Clearing the field makes any later call a no-op, so the receiver is unregistered at
			// most once.
			receiver = null;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		// mListView is used right after super.onCreate, so initView must have run by then. The
		// list and adapter created here are the ones every callback above reads.
		messageList = new ArrayList<BaseBean>();
		messageAdapter = new MessageAdapter(aContext, messageList);
		mListView.setAdapter(messageAdapter);
		// The launch loading layout is shown first. It is hidden by the list response, or straight
		// away when no refresh is requested.
		setLoadViewState(VIEW_STATE_LOADING_LAUNCH);
		if (isLaunchRefresh) {
			onRefreshData();
		}else{
			setLoadViewState(VIEW_STATE_NOMARL);
		}
		// The receiver is registered once per creation and unregistered in the back-key and
		// left-button paths, or else in onDestroy.
		registRefreshBroadcastReceiver(aContext);
	}
}
