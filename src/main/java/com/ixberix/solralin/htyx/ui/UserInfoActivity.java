/*
 * Shows and edits the logged-in user's profile, seeding the edit fields and face picture from the
 * application-wide login bean. Tapping the header starts a photo capture, and onActivityResult
 * stores the chosen local file in capturePath and previews it. The right-hand button either posts
 * the edited fields at once or, when capturePath holds a new photo, first uploads that file while
 * a progress notification runs. The upload takes the server-returned path as faceUrl and then
 * posts the profile. On a "1" result the stored login data is refreshed and the screen finishes
 * with RESULT_OK.
 */
package com.ixberix.solralin.htyx.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.RequestParams;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.http.client.HttpRequest;
import com.solralin.xutils.view.annotation.ViewInject;
import com.solralin.xutils.view.annotation.event.OnClick;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.base.BaseRequestAsyncTask;
import com.ixberix.solralin.base.request.BaseRequestPost;
import com.ixberix.solralin.bean.LoginUserBean;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.CommonPhoto;
import com.ixberix.solralin.common.CommonRequestUrl;
import com.ixberix.solralin.tools.CustomMultipartEntity;
import com.ixberix.solralin.tools.InputTools;
import com.ixberix.solralin.tools.MyHttpAPI;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.solralin.view.AnimateFirstDisplayListener;
import com.ixberix.htyx.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Set in onCreate and used by upHandler and the upload callbacks to post and cancel the
	 * notification with id CommonData.NUPLOAD.
	 */
	private NotificationManager notifiManager;
	/**
	 * Read from the multipart entity in upLoadFile before sending; the progress listener divides
	 * transferred bytes by it, so it must be set before the transfer begins.
	 */
	private long fileTotalSize; // 文件总大小
	/**
	 * nowProgess is the last percent applied by upHandler; diffProgess is the gap between the last
	 * computed percent and nowProgess; upHandler resets both to 0 once 100 is reached.
	 */
	private int nowProgess = 0, diffProgess = 0;
	/**
	 * Built in upLoadFile together with contentView; upHandler changes contentView and re-posts
	 * this notification, so both must exist before the first progress message arrives.
	 */
	private Notification notification;
	private RemoteViews contentView;
	/**
	 * Created in onCreate, so its messages are handled on that thread; the upload listener passes
	 * the percent as msg.what.
	 */
	private Handler upHandler;
	/**
	 * Created lazily by initPopuptWindow; getPopupWindowInstance dismisses it instead of
	 * rebuilding when it already exists.
	 */
	private PopupWindow mPopupWindow;

	@ViewInject(R.id.ivHeaderPic)
	private ImageView facePic;
	@ViewInject(R.id.etrealName)
	private EditText etrealName;
	@ViewInject(R.id.tvPassword)
	private TextView tvPassword;
	@ViewInject(R.id.etNickName)
	private EditText etNickName;
	@ViewInject(R.id.etEmail)
	private EditText etEmail;
	@ViewInject(R.id.etPhoneBrand)
	private EditText etPhoneBrand;
	@ViewInject(R.id.etDescriptions)
	private EditText etDescriptions;
	@ViewInject(R.id.etAddress)
	private EditText etAddress;
	@ViewInject(R.id.tvSexInfo)
	private TextView tvSexInfo;
	@ViewInject(R.id.scrollView)
	private ScrollView scrollView;

	@ViewInject(R.id.tvRightHint)
	private TextView tvRightHint;
	@ViewInject(R.id.ivBack)
	private ImageView ivBack;
	@ViewInject(R.id.tvCenterHint)
	private TextView tvCenterHint;
	@ViewInject(R.id.llHeader)
	private LinearLayout llHeader;
	@ViewInject(R.id.rlSexEdit)
	private View rlSexEdit;

	/**
	 * Shared by the upload and the profile update; each request's onStart assigns a new dialog to
	 * it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Seeded in initData with the current face URL, replaced by the server path after an upload,
	 * and copied into userBean by saveData.
	 */
	private String faceUrl = null;
	/**
	 * 照片路径
	 */
	private String capturePath = null;
	/**
	 * Output file given to the system camera; copied into capturePath when that camera returns OK.
	 * The gallery branch of onActivityResult also writes it.
	 */
	private String tempCapturePath = null;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options640x340;

	private final int MODE_DISABLE_EDIT = 0;
	private final int MODE_EDIT = 1;
	int curMode = MODE_DISABLE_EDIT;
	/**
	 * Filled in initData; the sex popup writes the sex into it and saveData sets the remaining
	 * fields before sending it.
	 */
	LoginUserBean userBean = null;

	/**
	 * 启动camera
	 */
	private void startCameraActivity() {
		// Request code 0 is matched in onActivityResult, which reads the photo path from the
		// result's "path" extra.
		Intent getImageByCamera = new Intent(aContext, CameraActivity.class);
		startActivityForResult(getImageByCamera, 0);
	}

	private void startActivityCameras() {
		// On SDK 15 and above the in-app CameraActivity is used; below that the system camera
		// writes into a file on external storage.
		if (Build.VERSION.SDK_INT >= 15) {
			startCameraActivity();
			return;
		}
		// 系统自带
		if (Environment.getExternalStorageState().equals("mounted")) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			String out_file_path = Environment.getExternalStorageDirectory()
					+ "/" + CommonData.UPLOADIMAGEPATH;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			SimpleDateFormat timeStampFormat = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			String timeStamp = timeStampFormat.format(new Date());
			String index = "";
			int count = 1;
			// Picks the first free name: IMG_<stamp>.jpg, then IMG_<stamp>_1.jpg and so on.
			// Example: if the plain name and _1 both exist, the loop tries _2, finds it free and
			// stops with index "_2".
			while (count <= 100) {
				File mediaFile = new File(out_file_path + File.separator
						+ "IMG_" + timeStamp + index + ".jpg");
				if (!mediaFile.exists()) {
					break;
				} else {
					index = "_" + count;
					count = count + 1;
				}
			}
			// Rebuilt from the same parts as the loop's last candidate and kept in a field,
			// because the result handler reads it after the camera returns.
			tempCapturePath = out_file_path + File.separator + "IMG_"
					+ timeStamp + index + ".jpg";
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(tempCapturePath)));
			getImageByCamera.putExtra("android.intent.extra.videoQuality", 1);
			startActivityForResult(getImageByCamera, CommonData.REQ_PHOTOCARMERA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	@OnClick(R.id.tvPassword)
	public void onClickGetNewPassword(View v) {
		Intent intent = new Intent(aContext, UserUpdatePWDActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notifiManager = (NotificationManager) aContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sets the title texts and binds the login bean into the edit fields; the view fields are
		// read here, so they must already be injected.
		LoadData();

		// 点击返回按钮
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Hides the keyboard on any touch; returning false lets the scroll view still handle the
		// gesture.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputTools.HideKeyboard(v);
				return false;
			}
		});

		llHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivityCameras();
			}
		});

		this.rlSexEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A new sex popup is built on every tap and shown at the bottom of the screen.
				PopupWindow sexPopupWindow = getSexPopupWindow(aContext);
				sexPopupWindow.showAtLocation(rlSexEdit, Gravity.BOTTOM, 0, 0);
				sexPopupWindow.update();
			}
		});

		// msg.what is a percent from 0 to 100. At 100 the notification is cancelled, the global
		// uploading flag cleared and both counters reset so the next upload starts from zero.
		upHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				nowProgess = msg.what;
				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView.setTextViewText(cn.smssdk.R.id.title, "正在上传内容"
						+ nowProgess + "%");
				notifiManager.notify(CommonData.NUPLOAD, notification);
				if (msg.what == 100) {
					notifiManager.cancel(CommonData.NUPLOAD);
					CommonData.isUploading = false;
					nowProgess = 0;
					diffProgess = 0;
				}
			}
		};

		tvRightHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty capturePath means no new photo, so only the fields are posted;
				// otherwise the upload runs first and its success path calls saveData.
				if (capturePath == null || capturePath.equals("")) {
					saveData();
				} else {
					upLoadFile(capturePath);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setPhotoImage(String path) {
		File mfile = new File(path);// 这一句是判断文件是否存在
		if (mfile.exists()) {
			String filePath = "file:///" + path;
			imageLoader.displayImage(filePath, facePic, options640x340,
					animateFirstListener);
		} else {
			ViewTools.showShortToast(aContext, "获取图片失败");
		}
	}

	private void switchVisibleView() {
		// Called from LoadData right after it sets the "修改" label, so the button ends up showing
		// this save label.
		tvRightHint.setText("保存");
		bindDataToEdit();
		etrealName.setVisibility(View.VISIBLE);
		etNickName.setVisibility(View.VISIBLE);
		etAddress.setVisibility(View.VISIBLE);
		etEmail.setVisibility(View.VISIBLE);
		imageLoader.displayImage(
				BaseApplication.getLoginUserBean().getFacepicurl(),
				facePic, options640x340, animateFirstListener);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_userinfo);
	}

	/**
	 * 将基础用户信息填入到EditText中
	 */
	private void bindDataToEdit() {
		etrealName.setText(BaseApplication.getLoginUserBean().getUsername());
		etNickName.setText(BaseApplication.getLoginUserBean().getNickname());
		etEmail.setText(BaseApplication.getLoginUserBean().getEmail());
		etAddress.setText(BaseApplication.getLoginUserBean().getAddress());
		etPhoneBrand.setText(BaseApplication.getLoginUserBean()
				.getNormalphone());
		etDescriptions.setText(BaseApplication.getLoginUserBean()
				.getDescriptions());
		// Only an explicit 0 maps to the female label; null or any other value shows the male
		// label, matching the 0 and 1 written by the sex popup.
		if(BaseApplication.getLoginUserBean().getSex()!=null&&BaseApplication.getLoginUserBean().getSex()==0){
			tvSexInfo.setText("女");
		}else{
			tvSexInfo.setText("男");
		}
	}

	/**
	 * 保存用户自己修改后的基础信息
	 */
	private LoginUserBean saveData() {
		// When validation fails nothing is sent and userBean is returned unchanged. User id,
		// username and password come from the login bean, not from the edit fields, and the sex
		// keeps whatever the popup or initData left in userBean.
		if (validate()) {
			userBean.setUserid(BaseApplication.getLoginUserBean().getUserid());
			userBean.setUsername(BaseApplication.getLoginUserBean()
					.getUsername());
			userBean.setPassword(BaseApplication.getLoginUserBean()
					.getPassword());
			userBean.setNickname(etNickName.getText().toString());
			userBean.setEmail(etEmail.getText().toString());
			userBean.setAddress(etAddress.getText().toString());
			userBean.setDescriptions(etDescriptions.getText().toString());
			userBean.setNormalphone(etPhoneBrand.getText().toString());
			userBean.setFacepicurl(faceUrl);
			try {
				new UpdateUserInfoRequest().execute(
						CommonRequestUrl.UpdateUserInfoService,
						userBean.getJsonObject());
			} catch (Exception e) {
				// Failures while building or starting the request are only printed.
				e.printStackTrace();
			}
		}
		return userBean;
	}

	private void upLoadFile(String path) {

		CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long bytesTransferred) {
						// Percent is transferred bytes over the whole body size; e.g. 50,000 of
						// 200,000 bytes gives 25. With nowProgess and diffProgess at 0, 25 − 0 > 0
						// sends a message and diffProgess becomes 25 − nowProgess.
						float transferredFloat = (float) bytesTransferred;
						try {
							int progess = (int) ((transferredFloat / fileTotalSize) * 100);
							CommonData.isUploading = true;
							// 进度变化超过上次差值或上传完成时刷新通知
							if ((progess - nowProgess) > diffProgess
									|| progess == 100) {
								upHandler
										.sendEmptyMessage((int) (((float) bytesTransferred / fileTotalSize) * 100));
							}
							diffProgess = progess - nowProgess;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// The path argument is used as the part and body-parameter name, while the file itself is
		// always opened from capturePath.
		FileBody bin = new FileBody(new File(capturePath));
		customMultipartEntity.addPart(path, bin);

		RequestParams params = new RequestParams();
		params.addBodyParameter(path, new File(capturePath));
		params.setBodyEntity(customMultipartEntity);

		// Read after the part is added, so the size covers the whole multipart body and the
		// percentages are relative to it.
		fileTotalSize = customMultipartEntity.getContentLength();
		contentView = new RemoteViews(aContext.getPackageName(),
				R.layout.uploadnotification);
		contentView.setImageViewResource(R.id.ivNotify, R.drawable.ic_launcher);
		contentView.setTextViewText(cn.smssdk.R.id.title, "正在上传图片");
		contentView.setProgressBar(R.id.pb, 100, 0, false);
		// Tapping the notification opens this activity; the id NUPLOAD is shared with upHandler's
		// notify and with every cancel below.
		Intent intent = new Intent(aContext, UserInfoActivity.class);
		notification = UtilTools.startUploadNotify(aContext,
				R.drawable.ic_launcher, "正在上传图片", "定格", CommonData.NUPLOAD, intent, contentView,
				false, false);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				CommonRequestUrl.UploadFileService, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressDialog = ViewTools.showLoading(aContext,
								"正在努力上传中，请稍后");
						progressDialog.setCanceledOnTouchOutside(false);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							try {
								JSONObject res = new JSONObject(
										responseInfo.result);
								// A missing "path" key makes get throw JSONException, which lands
								// in the catch that cancels the notification. On success the
								// notification is left to upHandler, which cancels it at 100
								// percent.
								if (res.get("path").toString() != null
										&& !res.get("path").toString()
												.equals("")) {

									faceUrl = res.get("path").toString();
									progressDialog.dismiss();
									// Posts the profile with the new faceUrl, so upload and
									// profile update always run in sequence.
									saveData();

								} else {
									ViewTools.showShortToast(aContext, "上传地址出错");
									progressDialog.dismiss();
								}
							} catch (Exception e) {
								ViewTools.showShortToast(aContext, "上传出错");
								notifiManager.cancel(CommonData.NUPLOAD);
								progressDialog.dismiss();
								CommonData.isUploading = false;
								e.printStackTrace();
							}

						} else {
							ViewTools.showShortToast(aContext, "网络错误");
							notifiManager.cancel(CommonData.NUPLOAD);
							// Restores the preview to the current face picture after an empty
							// response.
							setPhotoImage(BaseApplication.getLoginUserBean()
									.getFacepicurl());
							progressDialog.dismiss();
							CommonData.isUploading = false;
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ViewTools.showShortToast(aContext, "图片上传网络错误");
						notifiManager.cancel(CommonData.NUPLOAD);
						CommonData.isUploading = false;
						// Checked for null because the dialog is only created in onStart.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	@Override
	protected void initData() {
		// Seeding faceUrl here means a save without a new photo sends the current picture URL back
		// unchanged.
		faceUrl = BaseApplication.getLoginUserBean().getFacepicurl();
		options640x340 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_header) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.image_load_header)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_load_header) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
		userBean = UtilTools.getLocationBean(new LoginUserBean());

	}

	private void getPopupWindowInstance() {
		// Acts as a toggle: an existing popup is dismissed and not rebuilt; otherwise one is built
		// but not shown.
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View popupWindow = layoutInflater.inflate(
				R.layout.popupwindow_select, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		// A background drawable is needed for outside touches to reach the popup; the interceptor
		// then consumes ACTION_OUTSIDE to dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		View addPicDScard = popupWindow.findViewById(R.id.addPicDScard);
		View addPhotoCamera = popupWindow.findViewById(R.id.addPhotoCamera);

		addPicDScard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The pick result comes back under REQ_PHOTOSDCARD, handled in onActivityResult.
				startActivityForResult(i, CommonData.REQ_PHOTOSDCARD);
				mPopupWindow.dismiss();
			}
		});
		// 照相
		addPhotoCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityCameras();
				mPopupWindow.dismiss();
			}
		});
	}

	public boolean validate() {
		// An empty email is accepted; a non-empty one must pass isEmail. A nickname of 25
		// characters fails the length check. Only the first failing check shows its toast.
		boolean valid = false;
		if (!"".equals(etEmail.getText().toString())
				&& !UtilTools.isEmail(etEmail.getText().toString())) {
			ViewTools.showShortToast(aContext, "邮箱地址格式不正确");
		} else if (etNickName.getText().toString().length() > 24) {
			ViewTools.showShortToast(aContext, "昵称最多24位");
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void initViewVisible() {
		ivBack.setVisibility(View.VISIBLE);
		tvRightHint.setVisibility(View.VISIBLE);
	}

	@Override
	protected void LoadData() {
		tvCenterHint.setText("编辑资料");
		tvRightHint.setText("修改");
		switchVisibleView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 0 comes from CameraActivity, which returns the saved photo's path as a string
		// extra; an empty path leaves the preview unchanged.
		if ((resultCode == RESULT_OK) && (requestCode == 0)) {
			capturePath = data.getStringExtra("path");
			if (capturePath != null && !capturePath.equals("")) {
				setPhotoImage(capturePath);
			}
		}

		// The system camera (request 1) wrote the photo to tempCapturePath.
		if ((resultCode == RESULT_OK) && (requestCode == CommonData.REQ_PHOTOCARMERA)) {
			capturePath = tempCapturePath;
			setPhotoImage(capturePath);
		}

		// The gallery returns a content URI; the DATA column of the first row gives the file path,
		// stored in tempCapturePath. A null cursor only shows a toast.
		if ((resultCode == RESULT_OK) && (requestCode == CommonData.REQ_PHOTOSDCARD)) {
			Uri uri = data.getData();
			try {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					tempCapturePath = cursor.getString(columnIndex);
					cursor.close();
				} else {
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * saveData runs it with the update URL and the bean's JSON; its callback owns the progress
	 * dialog it opens in onStart.
	 */
	class UpdateUserInfoRequest extends BaseRequestPost {
		public UpdateUserInfoRequest() {
			super(mHttpUtils, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					progressDialog = ViewTools.showLoading(aContext,
							"提交数据中...");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					try {
						JSONObject jsonResult = new JSONObject(
								responseInfo.result);
						// Result "1" refreshes the in-memory login bean and shared preferences,
						// then finishes with RESULT_OK; "2" shows the server's message; "3" shows
						// a server error. Any other value only dismisses the dialog.
						if (jsonResult != null
								&& "1".equals(jsonResult.getString("result"))) {
							// save success
							// 重置xml中的基本信息
							UtilTools.setLoginUserBean(jsonResult);
							UtilTools.setSPFromLoginUserJson(aContext, jsonResult);
							Intent intent = new Intent();
							aContext.setResult(aContext.RESULT_OK, intent);
							aContext.finish();
						} else if (jsonResult != null
								&& "2".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext,
									jsonResult.getString("message"));
						} else if (jsonResult != null
								&& "3".equals(jsonResult.getString("result"))) {
							ViewTools.showShortToast(aContext, "服务器错误");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "修改失败");
					} catch (Exception e) {
						e.printStackTrace();
						ViewTools.showShortToast(aContext, "修改失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
					ViewTools.showShortToast(aContext, "修改失败！JSONEorr");
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Temporary photo files are deleted when the screen is destroyed.
		super.onDestroy();
		// 删除Temp内容
		CommonPhoto.deleteTempFiles();
	}

	/**
	 * 选择性别
	 * 
	 * @param context
	 * @return
	 */
	private PopupWindow getSexPopupWindow(Context context) {
		// Builds a full-width popup each call; soft-input resize mode lets the layout adjust if a
		// keyboard appears while it is shown.
		View popupWindow = mInflater.inflate(R.layout.popupwindow_sex_other,
				null);
		final PopupWindow otherPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		otherPopupWindow.setOutsideTouchable(true);
		otherPopupWindow.setTouchable(true);
		otherPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		otherPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		otherPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		otherPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					otherPopupWindow.dismiss();
					return true;
				}

				return false;
			}
		});
		View btnCancel = popupWindow.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves userBean's sex unchanged.
				otherPopupWindow.dismiss();
			}
		});

		View btnBoy = popupWindow.findViewById(R.id.btnBoy);
		btnBoy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherPopupWindow.dismiss();
				// 1 is written for male and 0 for female, the same mapping bindDataToEdit reads.
				userBean.setSex(1);
				tvSexInfo.setText("男");
			}
		});
		
		View btnGirl = popupWindow.findViewById(R.id.btnGirl);
		btnGirl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherPopupWindow.dismiss();
				userBean.setSex(0);
				tvSexInfo.setText("女");
			}
		});
		return otherPopupWindow;
	}

	public class UploadFileService extends BaseRequestAsyncTask {

		private MyHttpAPI myHttpAPI = new MyHttpAPI(
				CommonRequestUrl.UploadFileService);

		/*****
		 * 初始化
		 * 
		 * @param context
		 * @param requestServerListener
		 */
		public UploadFileService(Context context,
				BaseRequestAsyncTask.RequestServerListener requestServerListener) {
			super(context, requestServerListener);
		}

		@Override
		protected Object doInBackground(Object... params) {

			Object resultObj = null;
			try {
				CustomMultipartEntity customMultipartEntity = null;
				if (params.length > 1) {
					customMultipartEntity = (CustomMultipartEntity) params[1];
				}

				resultObj = myHttpAPI.uploadFile("androidupload",
						customMultipartEntity);
			} catch (Exception e) {
				resultObj = e;
				e.printStackTrace();
			}

			return resultObj;
		}
	}

}
