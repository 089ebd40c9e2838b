/*
 * Loads one work from the server and shows it. onCreate lets BaseActivity read the id and set the
 * view, then LoadData posts the id through GetNewsService. Its callback opens a loading dialog on
 * start, closes it on success or failure, and on result "1" hands the parsed NNewsBean to
 * bindNews. bindNews fills the texts, splits the picture and caption lists, builds the thumbnail
 * strip through a factory and shows the first picture. showPicture is the only place the large
 * picture and its caption change, whether from the first bind or from a thumbnail tap.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.NNewsBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.CustomHorizontalScrollView;
import com.ixberix.solralin.view.MyTouchImageView;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The detail of one work (the "newsid" extra): its title, summary and pictures. The picture
 * picked in the strip below is shown large, to zoom and move, with its caption. Its like count
 * opens the likers; on one's own work, 编辑 opens the edit screen.
 */
public class ShowPicsActivity extends BaseActivity {
	@ViewInject(R.id.tvCenterTitle)
	private TextView tvCenterTitle;
	@ViewInject(R.id.tvSummary)
	private TextView tvSummary;
	@ViewInject(R.id.mtivPic)
	private MyTouchImageView mtivPic;
	@ViewInject(R.id.tvPicSummary)
	private TextView tvPicSummary;
	@ViewInject(R.id.hsvPics)
	private CustomHorizontalScrollView hsvPics;
	@ViewInject(R.id.tvZhanNum)
	private TextView tvZhanNum;
	@ViewInject(R.id.btnRightText)
	private Button btnRightText;

	/**
	 * Read from the intent in initData, so the likers link works even before the load ends.
	 */
	private String newsid;
	/**
	 * Null until bindNews runs; the edit button, which needs it, is made visible only there.
	 */
	private NNewsBean newsBean;
	/**
	 * Empty rather than null until a load, and replaced as a whole by bindNews; the thumbnails and
	 * showPicture index into it.
	 */
	private List<String> listPic = new ArrayList<String>();
	private List<String> listPicSummary = new ArrayList<String>();
	private DisplayImageOptions options;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadData();
	}

	/**
	 * btnLeft has no case of its own, so it falls to default and closes the screen.
	 */
	@OnClick({ R.id.btnLeft, R.id.tvZhanNum, R.id.btnRightText })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvZhanNum:
			JumpTools.JumpToShowSurpportList(aContext, newsid);
			break;
		case R.id.btnRightText:
			JumpTools.JumpToTakePhoto(aContext, newsBean);
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void initData() {
		newsid = getIntent().getStringExtra(CommonData.INTENT_NEWS_ID);
		// Shows icon_pic_loading while a picture loads and image_load_tran_640x640 on failure; no
		// separate image is set for an empty url.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_pic_loading)
				.showImageOnFail(R.drawable.image_load_tran_640x640)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_showpics);
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
		try {
			JSONObject params = new JSONObject();
			params.put("newsid", newsid);
			// The request adds the signed-in user's userid itself, as BaseRequestPost does for
			// every post.
			new GetNewsService().execute(CommonRequestUrl.GetNewsService, params);
		} catch (Exception e) {
			// A failure to build or send the request is only logged, so the screen stays without
			// content.
			e.printStackTrace();
		}
	}

	private void bindNews(NNewsBean bean) {
		newsBean = bean;
		tvCenterTitle.setText(NStringTools.GetResultString(bean.getTitle(), ""));
		tvZhanNum.setText(NStringTools.GetResultString(bean.getSupportnum(), "0"));
		// The only place the edit button is made visible: the user must be signed in and the
		// signed-in userid must equal the work's user id.
		if (UtilTools.isLogin() && BaseApplication.getLoginUserBean().getUserid().equals(bean.getUserid())) {
			btnRightText.setVisibility(View.VISIBLE);
		}
		tvSummary.setText(NStringTools.GetResultString(bean.getSummary(), ""));
		// Captions are matched to the pictures by position.
		listPic = UtilTools.getListUrls(NStringTools.GetResultString(bean.getPicurl(), ""));
		listPicSummary = UtilTools.getListUrlsCortainSpac(NStringTools.GetResultString(
				bean.getPicsummary(), ""));
		// Thumbnails are 64dp squares, converted to pixels for this screen by UtilTools.dip2px.
		final int size = UtilTools.dip2px(aContext, 64);
		// init is given the picture count and a factory that makes the view for one index; each
		// click handler keeps its own index.
		hsvPics.init(listPic.size(), new CustomHorizontalScrollView.ItemViewFactory() {
			@Override
			public View generate(final int index) {
				ImageView ivPic = new ImageView(aContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				// The margins are in pixels, not dp, unlike the size.
				lp.setMargins(4, 4, 4, 4);
				ivPic.setLayoutParams(lp);
				ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(listPic.get(index), ivPic, options);
				ivPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPicture(index);
					}
				});
				return ivPic;
			}
		});
		// With no pictures, the large view and the caption are left unset.
		if (listPic.size() > 0) {
			showPicture(0);
		}
	}

	private void showPicture(int index) {
		imageLoader.displayImage(listPic.get(index), mtivPic.getImageView(), options);
		// A picture without a caption shows an empty one: 3 pictures with 2 captions give "" for
		// index 2.
		tvPicSummary.setText(index < listPicSummary.size() ? listPicSummary.get(index) : "");
	}

	/**
	 * Extends BaseRequestPost so its callback can use this screen's fields; the dialog opened in
	 * onStart is the one that onSuccess and onFailure dismiss.
	 */
	private class GetNewsService extends BaseRequestPost {
		public GetNewsService() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = ViewTools.showLoading(aContext, "加载中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String result = UtilTools.getJSONString("result", jsonObject);
						// "1" binds the work, "2" shows the server's own message, and anything
						// else shows a general error.
						if ("1".equals(result)) {
							bindNews(UtilTools.getBeanFromJSONObject(jsonObject, NNewsBean.class));
						} else if ("2".equals(result)) {
							ViewTools.showShortToast(aContext, jsonObject.getString("message"));
						} else {
							ViewTools.showShortToast(aContext, "服务器错误");
						}
					} catch (Exception e) {
						// Parsing or binding errors end in a toast instead of escaping the
						// callback.
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "程序异常");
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
