/*
 * Lets a user compose a post from a title, a summary and one or more captioned photos, then either
 * hand it to a mark-selection screen or upload it directly. Photos come from an in-app camera
 * activity on SDK 15 and up, from the system camera, or from the gallery. The last two first pass
 * through a photo editor, and every photo returns with request code 0 carrying a "path" extra that
 * is appended to listUploadpic. Captions are stored by position in two lists: listEtTempContent,
 * which survives adapter rebuilds, and the adapter's listEtContent, which is copied from it.
 * Submitting uploads the pictures one after another, each success starting the next, and after the
 * last one posts the news record with the joined URLs and captions.
 */
package com.ixberix.solralin.htyx.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.AviaryIntent;
import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;
import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.HttpHandler;
import com.solralin.xutils.http.RequestParams;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.http.client.HttpRequest;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseBean;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.HUploadActionBean;
import com.ixberix.solralin.bean.HUploadPicBean;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.bean.NNewsBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonPhoto;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.common.CommonStaticData;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.tools.NStringTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.solralin.view.ListViewInScroll;
import com.ixberix.solralin.view.SelectPhotoDialog;
import com.ixberix.solralin.view.UploadDialog;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TakePhotoActivity extends BaseActivity {

	private Button btnLeft;
	private Button btnRightText;
	private EditText etTitle;
	private EditText etContent;
	private TextView tvAddPhoto;
	private ListViewInScroll lvPicContent;
	private ImageView ivLocation;
	private TextView tvLocation;
	private Button btnSubmit;
	/**
	 * Rebuilt each time a picture arrives, so its captions are copied again from
	 * listEtTempContent.
	 */
	HUploadPicdapter uploadPicdapter;
	/**
	 * Holds HUploadPicBean entries, cast back everywhere; its index is the key shared with both
	 * caption lists, and the adapter holds this same list instance.
	 */
	List<BaseBean> listUploadpic = new ArrayList<BaseBean>();
	private UploadDialog uploadDialog;
	/**
	 * Created in onCreate so refreshUI runs on the main thread with byte counts sent from the
	 * upload callback.
	 */
	private Handler mUploadHandler;
	private LoginUserBean userBean;
	/**
	 * Refers to whichever request was started last, a file upload or the final news post, so the
	 * dialog's cancel button stops that one.
	 */
	private HttpHandler mHttpHandler;
	/**
	 * True when opened with INTENT_NEWS_BEAN; it keeps the screen open when the first capture is
	 * cancelled and adds INTENT_NEWS_ID on "next step".
	 */
	private boolean isEditAction;
	private String newsid;
	private SelectPhotoDialog selectPhotoDialog;
	/**
	 * Path of the last photo returned under request code 0; stays null until one arrives, and the
	 * submit button refuses to upload while it is null.
	 */
	private String capturePath = null;
	/**
	 * Source image for the editor, set either by the system-camera branch before capture or by the
	 * gallery query.
	 */
	private String tempCapturePath = null;
	private List<String> listEtTempContent = new ArrayList<String>();

	@Override
	protected void initData() {
		// Only forwarded unchanged to SelectMarkActivity.
		if (getIntent().hasExtra("INTENT_TOPIC_ID")) {
			topicID = getIntent().getStringExtra("INTENT_TOPIC_ID");
		}
		// 预先填充图片说明的占位
		for(int i = 0; i <= 30; i ++){
			listEtTempContent.add("");
		}
	}
	String topicID;

	@Override
	protected void initViewVisible() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_takephoto);
		TextView tvTopTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvTopTitle.setText("发表");

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);

		btnRightText = (Button) findViewById(R.id.btnRightText);
		btnRightText.setVisibility(View.VISIBLE);
		btnRightText.setText("下一步");

		etTitle = (EditText) findViewById(R.id.etTitle);

		etContent = (EditText) findViewById(R.id.etContent);

		tvAddPhoto = (TextView) findViewById(R.id.tvAddPhoto);

		lvPicContent = (ListViewInScroll) findViewById(R.id.lvPicContent);

		ivLocation = (ImageView) findViewById(R.id.ivLocation);

		tvLocation = (TextView) findViewById(R.id.tvLocation);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		// Example: province "A" and city "B" give "A,B"; when only one is non-empty it is shown
		// alone, and when both are empty the failure text is shown.
		String tempCity = null;
		if (CommonStaticData.LOCATION_PROVINCE != null && !CommonStaticData.LOCATION_PROVINCE.equals("")) {
			tempCity = CommonStaticData.LOCATION_PROVINCE;
		}
		if (CommonStaticData.LOCATION_CITY != null && !CommonStaticData.LOCATION_CITY.equals("")) {
			if (tempCity != null && !tempCity.equals("")) {
				tempCity = tempCity + "," + CommonStaticData.LOCATION_CITY;
			} else {
				tempCity = CommonStaticData.LOCATION_CITY;
			}
		}
		if (tempCity != null && !tempCity.equals("")) {
			tvLocation.setText(tempCity);
		} else {
			tvLocation.setText("定位失败");
		}
	}

	@Override
	protected void LoadData() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wires the buttons, the dialogs and the progress handler, then either fills the form from
		// an existing post or opens the camera straight away.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uploadDialog = new UploadDialog(aContext, new UploadDialog.OnDialogCancelListener() {

			@Override
			public void onClick(View view) {
				// Cancelling goes through mHttpHandler, so it stops whichever upload step is in
				// flight at that moment.
				mHttpHandler.cancel();
			}
		});

		btnRightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = etTitle.getText().toString();
				if (TextUtils.isEmpty(title)) {
					ViewTools.showShortToast(aContext, "请输入标题");
					return;
				}

				if (listUploadpic == null || listUploadpic.size() == 0) {
					ViewTools.showShortToast(aContext, "请添加图片");
					return;
				}

				String summary = etContent.getText().toString();
				
				// Example: captions "a" and "b" build "{$}a{$}{$}b{$}", which the replace turns
				// into "{$}a{$}b{$}"; an empty caption still leaves an empty field between two
				// separators.
				StringBuffer uploadpicsummary = new StringBuffer();
				for (int i = 0; i < uploadPicdapter.getListEtContent().size(); i++) {
					uploadpicsummary.append("{$}" + uploadPicdapter.getListEtContent().get(i) + "{$}");
				}
				// 把相邻的{$}{$}合并成一个{$}
				String picsummary = uploadpicsummary.toString().replaceAll("\\{\\$\\}\\{\\$\\}", "\\{\\$\\}");
				HUploadActionBean uploadActionBean = new HUploadActionBean();
				uploadActionBean.setTitle(title);
				uploadActionBean.setPicsummary(picsummary);
				uploadActionBean.setSummary(summary);
				Intent intent = new Intent(aContext, SelectMarkActivity.class);
				intent.putExtra("INTENT_UPLOAD_ACTION", uploadActionBean);
				// The cast is needed because putExtra has no List overload; the list is an
				// ArrayList, which is Serializable.
				intent.putExtra("INTENT_LISTUPLOADPIC", (Serializable) listUploadpic);
				intent.putExtra("INTENT_TOPIC_ID", topicID);
				if (isEditAction) {
					intent.putExtra("INTENT_NEWS_ID", newsid);
				}
				// Request code 10 is handled in onActivityResult, where RESULT_OK jumps to the
				// main screen and closes this one.
				aContext.startActivityForResult(intent, 10);
			}
		});

		tvAddPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivityCameras();
			}

		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Needs both a photo returned in this session and a non-empty picture list.
				if (capturePath == null || capturePath.equals("") || listUploadpic.isEmpty()) {
					ViewTools.showLongToast(aContext, "您还没有添加照片...");
					return;
				}

				// Starts the chain at index 0; upLoadFile itself moves on to the following index
				// after each success.
				upLoadFile(0);
			}
		});

		selectPhotoDialog = new SelectPhotoDialog(aContext, new SelectPhotoDialog.OnCameraClicklistener() {

			@Override
			public void onClick(View view) {
				startActivityCameras();
			}

		}, new SelectPhotoDialog.OnSDcardClicklistener() {

			@Override
			public void onClick(View view) {
				// The chosen image comes back under REQ_PHOTOSDCARD, where its file path is read
				// from the DATA column.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, CommonData.REQ_PHOTOSDCARD);
				
			}

		});

		mUploadHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				Bundle b = msg.getData();
				long current = b.getLong("current");
				long total = b.getLong("total");
				uploadDialog.refreshUI(current, total);
			}
		};
		// Opening with a news bean means editing an existing post; otherwise the camera opens
		// immediately.
		if (getIntent().hasExtra("INTENT_NEWS_BEAN")) {
			NNewsBean bean = (NNewsBean) getIntent().getSerializableExtra("INTENT_NEWS_BEAN");
			bindEditView(bean);
			isEditAction = true;
		} else {
			isEditAction = false;
			startActivityCameras();
		}

	}

	private void bindEditView(NNewsBean bean) {
		// Prefills the form from an existing post: each picture URL is mapped to its file in the
		// image loader's disc cache, and stored captions are inserted ahead of the empty slots so
		// the new adapter reads them by index.
		newsid = bean.getId().toString();
		etTitle.setText(bean.getTitle());
		etContent.setText(bean.getSummary());
		List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(bean.getPicurl(), ""));
		for (int i = 0; i < listpic.size(); i++) {
			// Uses the local file the image loader keeps for that URL, so uploads and thumbnails
			// work from disc.
			String path = imageLoader.getDiscCache().get(listpic.get(i)).getPath();
			listUploadpic.add(new HUploadPicBean(path, ""));
		}
		List<String> listPicSummary = UtilTools.getListUrlsCortainSpac(NStringTools.GetResultString(bean.getPicsummary(), ""));
		// Inserting at index 0 puts caption i in front of the 31 empty slots, so it lines up with
		// picture i before the adapter copies the first list.size() entries.
		listEtTempContent.addAll(0, listPicSummary);

		uploadPicdapter = new HUploadPicdapter(aContext, listUploadpic, mInflater);
		lvPicContent.setAdapter(uploadPicdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相机或编辑器返回的照片
		if (resultCode == RESULT_OK && requestCode == 0) {
			if (data != null) {
				if (data.hasExtra("path")) {
					capturePath = data.getStringExtra("path");
					listUploadpic.add(new HUploadPicBean(capturePath, ""));
					// A new adapter rather than notifyDataSetChanged, so it gets a listEtContent
					// sized to the new picture count.
					uploadPicdapter = new HUploadPicdapter(aContext, listUploadpic, mInflater);
					lvPicContent.setAdapter(uploadPicdapter);
				}
			}
		}
		// android机型存储完照片通知图片处理
		if (resultCode == RESULT_OK && requestCode == CommonData.REQ_PHOTOCARMERA) {
			startCameraPhotoActivity();
		}
		if (resultCode == RESULT_CANCELED && requestCode == 0) {
			// Cancelling before any photo has arrived on a new post closes the screen; once a
			// photo exists, or when editing, the screen stays.
			if (capturePath == null && !isEditAction) {
				finish();
			}
		}
		
		if (resultCode == RESULT_OK && requestCode == CommonData.REQ_PHOTOSDCARD) {
			// The content URI is resolved to a file path because the editor is started from
			// tempCapturePath.
			Uri selectedImage = data.getData();
            try {
            	String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);// 系统表
                if (cursor != null) {
                    // Only the first row is read, since the query targets a single picked image.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    tempCapturePath = cursor.getString(columnIndex);
                    cursor.close();
                    startCameraPhotoActivity();
                }else{
                	ViewTools.showShortToast(aContext, "获取图片失败");
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		if (resultCode == RESULT_OK && requestCode == 10) {
			JumpTools.JumpToMainFromCamera(aContext);
			aContext.finish();
		}

	}

	/**
	 * Settings are fixed: JPEG output at the 5-megapixel size, 1024 preview, no exit confirmation,
	 * and saving even without edits, so accepted photos always come back with an output path.
	 */
	public void startCameraPhotoActivity() {
		// The editor reads tempCapturePath and writes a JPEG to a new file in the temporary photo
		// folder, and its result comes back with request code 0.
		Uri imageUri = Uri.parse(tempCapturePath);
		if (imageUri != null) {
			// The output name is IMG_ followed by the current time in milliseconds and .jpg,
			// inside CommonPhoto's temporary folder.
			File output = new File(CommonPhoto.getTempDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
			Intent newIntent = new AviaryIntent.Builder(this).setData(imageUri)
					.withOutput(Uri.fromFile(output)).withOutputFormat(Bitmap.CompressFormat.JPEG)
					.withOutputSize(MegaPixels.Mp5).withNoExitConfirmation(true).saveWithNoChanges(true)
					.withPreviewSize(1024).build();
			startActivityForResult(newIntent, 0);
		}
	}

	/**
	 * Shows each picture with an editable caption; it keeps a reference to the activity's picture
	 * list, so a removal here also changes what gets uploaded.
	 */
	public class HUploadPicdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;
		private LayoutInflater mInflater;
		protected ImageLoader imageLoader;
		private DisplayImageOptions optionslist;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		/**
		 * Caption per picture position, seeded at construction and read when the caption string is
		 * built.
		 */
		private List<String> listEtContent;

		public List<String> getListEtContent() {
			return listEtContent;
		}

		public void setListEtContent(List<String> listEtContent) {
			this.listEtContent = listEtContent;
		}

		public HUploadPicdapter(Context context, List<BaseBean> list, LayoutInflater mInflater) {
			this.context = context;
			this.list = list;
			this.mInflater = mInflater;
			initData();
		}

		public void initData() {

			imageLoader = ImageLoader.getInstance();
			// Thumbnails are cached in memory and on disc, respect EXIF orientation, decode as
			// RGB_565 and get rounded corners of radius 10.
			optionslist = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_load_tran_640x640)
					.showImageForEmptyUri(R.drawable.image_load_tran_640x640)
					.showImageOnFail(R.drawable.image_load_tran_640x640).cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(10)).build();
			listEtContent = new ArrayList<String>();
			// Copies one stored caption per picture, in the same order.
			for(int i = 0; i < list.size(); i ++){
				listEtContent.add(listEtTempContent.get(i));
			}
				
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each EditText
			// receives exactly one TextWatcher.
			ViewHolder holder = new ViewHolder();
			View view;
			view = mInflater.inflate(R.layout.item_upload_pic, parent, false);
			holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);

			holder.etPicContent = (EditText) view.findViewById(R.id.etPicContent);
			view.setTag(holder);
			if (list != null && list.size() > 0) {
				HUploadPicBean bean = (HUploadPicBean) list.get(position);
				// The loader needs a URI, so the local path gets a file scheme prefix.
				String filePath = "file:///" + bean.getPath();
				imageLoader.displayImage(filePath, holder.ivPic, optionslist, animateFirstListener);

				holder.ivPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All three lists are removed at the same index so that pictures, adapter
						// captions and stored captions stay aligned by position; the stored
						// captions get an empty slot back at the end, so they keep 31 slots.
						listUploadpic.remove(position);
						listEtContent.remove(position);
						listEtTempContent.remove(position);
						listEtTempContent.add("");
						uploadPicdapter.notifyDataSetChanged();
					}
				});

				// The text is set before the watcher is attached, so filling the field does not
				// write back into the lists.
				holder.etPicContent.setText(listEtContent.get(position));

				holder.etPicContent.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Writing to both lists keeps the caption when the adapter is rebuilt on
						// the next added picture.
						listEtContent.set(position, s.toString());
						listEtTempContent.set(position, s.toString());
					}
				});
			}

			return view;
		}

		private class ViewHolder {
			ImageView ivPic;
			EditText etPicContent;
		}
	}

	/**
	 * Sends the picture at position as the multipart "file" field; on success it stores the
	 * returned path, then either calls itself for position + 1 or, at the last index, posts the
	 * news record. Example with three pictures: 0, then 1, then 2, then addNewsToServer, with only
	 * one request in flight at a time.
	 */
	private void upLoadFile(final int position) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("file", new File(((HUploadPicBean) listUploadpic.get(position)).getPath()));
		mHttpHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, CommonRequestUrl.UploadFileService, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Shown again at the start of every picture's upload.
						uploadDialog.show(1);

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Progress is forwarded only when the reported total is above 100.
						if (total > 100) {
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putLong("current", current);
							b.putLong("total", total);
							msg.setData(b);
							mUploadHandler.sendMessage(msg);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (responseInfo.result != null) {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								// A response without a "path" key throws here and is caught below,
								// so no further upload starts and the dialog closes.
								if (jsonObject.get("path").toString() != null
										&& !jsonObject.get("path").toString().equals("")) {
									String url = jsonObject.get("path").toString();
									HUploadPicBean bean = (HUploadPicBean) listUploadpic.get(position);
									// Each URL is wrapped like a caption, so "u1" and "u2" later
									// join to "{$}u1{$}{$}u2{$}" and merge to "{$}u1{$}u2{$}".
									bean.setUrl("{$}" + url + "{$}");
									listUploadpic.set(position, bean);
									// Reaching the last index means every picture now has a URL.
									if (position == listUploadpic.size() - 1) {
										addNewsToServer(listUploadpic);
									} else {
										upLoadFile(position + 1);
									}

								} else {
									ViewTools.showShortToast(aContext, "程序异常");
									uploadDialog.dismiss();
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
							ViewTools.showShortToast(aContext, "程序异常");
							uploadDialog.dismiss();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ViewTools.showShortToast(aContext, "网络不稳定，请重新上传。");
						uploadDialog.dismiss();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
						ViewTools.showShortToast(aContext, "已取消上传");
						uploadDialog.dismiss();
					}
				});
	}

	/**
	 * Posts the finished record; a result of "1" closes the screen, "2" shows the server's
	 * message, and "3" shows a server error.
	 */
	private class AddDGUploadnewsService extends BaseRequestPost {
		public AddDGUploadnewsService() {
			super(mHttpUtils, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					// The same dialog as the upload step, shown with 2 in place of 1.
					uploadDialog.show(2);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						if (responseInfo.result != null) {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								ViewTools.showShortToast(aContext, "提交数据成功");
								uploadDialog.dismiss();
								aContext.finish();
							} else if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								uploadDialog.dismiss();
							} else if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								uploadDialog.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "程序异常");
						uploadDialog.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ViewTools.showShortToast(aContext, "网络错误");
					uploadDialog.dismiss();
				}

			});
		}
	}

	private void addNewsToServer(List<BaseBean> listUploadpic) {
		// Builds the record: userid only when logged in, newsclassid fixed at "1", and coordinate
		// and location taken from CommonStaticData.
		JSONObject params = new JSONObject();
		try {
			if (UtilTools.isLogin()) {
				userBean = BaseApplication.getLoginUserBean();
				params.put("userid", userBean.getUserid());
			}
			params.put("title", etTitle.getText().toString());
			params.put("summary", etContent.getText().toString());
			params.put("newsclassid", "1");
			params.put("coordinate", CommonStaticData.LOCATION_COORDINATE);
			params.put("location", CommonStaticData.LOCATION_ADDRESS);
			StringBuffer uploadUrls = new StringBuffer();
			for (int i = 0; i < listUploadpic.size(); i++) {
				uploadUrls.append(((HUploadPicBean) listUploadpic.get(i)).getUrl());
			}
			// Merges the adjacent separators between URLs in the same way as the captions.
			String picurl = uploadUrls.toString().replaceAll("\\{\\$\\}\\{\\$\\}", "\\{\\$\\}");
			params.put("picurl", picurl);

			StringBuffer uploadpicsummary = new StringBuffer();
			// Same caption encoding as the "next step" button, read from the current adapter.
			for (int i = 0; i < uploadPicdapter.getListEtContent().size(); i++) {
				uploadpicsummary.append("{$}" + uploadPicdapter.getListEtContent().get(i) + "{$}");
			}
			String picsummary = uploadpicsummary.toString().replaceAll("\\{\\$\\}\\{\\$\\}", "\\{\\$\\}");
			params.put("picsummary", picsummary);
			// Replacing mHttpHandler makes the dialog's cancel target this request from now on.
			mHttpHandler = new AddDGUploadnewsService().execute(CommonRequestUrl.AddUploadnewsService,
					params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startCameraActivity() {
		// 自定义相机
		Intent intent = new Intent(aContext, CameraActivity.class);
		startActivityForResult(intent, 0);
	}

	@SuppressWarnings("deprecation")
	private void startActivityCameras() {
		if (Build.VERSION.SDK_INT >= 15) {
			startCameraActivity();
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 照相并存储照片
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				String out_file_path = Environment.getExternalStorageDirectory() + "/" + CommonData.UPLOADIMAGEPATH;
				File dir = new File(out_file_path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// If IMG_<stamp>.jpg exists, the names IMG_<stamp>_1.jpg, _2 and so on are tried;
				// the final suffix _100 is taken without a check.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String timeStamp = simpleDateFormat.format(new Date());
				String imageFileName;
				String suffix = "";
				for (int i = 1; i <= 100; i++) {
					File mediaFile;
					imageFileName = "IMG_" + timeStamp + suffix + ".jpg";
					mediaFile = new File(out_file_path + File.separator + imageFileName);
					if (!mediaFile.exists()) {
						break;
					} else {
						suffix = "_" + i;
					}
				}
				
				// Rebuilt from the same stamp and suffix that the loop stopped on.
				tempCapturePath = out_file_path + File.separator + "IMG_" + timeStamp + suffix + ".jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempCapturePath)));
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, CommonData.REQ_PHOTOCARMERA);
			} else {
				Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Temporary photo files are cleared whenever the screen is destroyed, whether the post was
		// sent, cancelled or abandoned.
		CommonPhoto.deleteTempFiles();
	}
}
