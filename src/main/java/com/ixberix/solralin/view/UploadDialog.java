/*
 * Shows a full-screen progress dialog for uploads, with a message, a percent bar and a cancel
 * button. show(style) sets the text for either a file transfer or publishing before showing.
 * refreshUI updates the percentage as bytes arrive. Both the cancel button and the back key go to
 * the one cancel listener, and the dialog does not dismiss itself on cancel.
 */
package com.ixberix.solralin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixberix.htyx.R;

/** 
 * @Title: UploadDialog.java 
 * @Package com.ixberix.solralin.view 
 * @Description: 用于上传文件（图片或视频）时显示的进度条Dialog
 */
public class UploadDialog extends Dialog implements android.view.View.OnClickListener{

	private Button btnCancelUploadDialog;
	private TextView tvMessage;
	private ProgressBar progressBar;
	private Context context;
	private OnDialogCancelListener onDialogCancellistener;//取消上传按钮的监听器
	
	public interface OnDialogCancelListener{
		public void onClick(View v);
	}
	
	public UploadDialog(Context context,OnDialogCancelListener onDialogCancellistener) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.onDialogCancellistener = onDialogCancellistener;
		setContentView(R.layout.view_uploaddialog);
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(false);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnCancelUploadDialog = (Button) findViewById(R.id.btnCancelUploadDialog);
		btnCancelUploadDialog.setOnClickListener(this);
	}
	
	/**
	 * 刷新当前的上传显示状态
	 * @param current 已经上传的大小
	 * @param max 作品总大小
	 */
	public void refreshUI(long current,long max){
		// max must be non-zero, or the division throws ArithmeticException. The multiplication is
		// done as long to avoid int overflow for large sizes: 512 of 2048 bytes gives 51200 / 2048
		// = 25.
		int currentProgrss = (int) (100L*current/max);
		tvMessage.setText("正在上传..."+"("+currentProgrss+"%"+")");
		progressBar.setProgress(currentProgrss);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancelUploadDialog:
			onDialogCancellistener.onClick(v);
			break;
		}
	}
	
	public static final int STYLE_UPLOAD_FILE = 1;//上传的文件
	public static final int STYLE_UPLOAD_DATA = 2;//上传的除了文件外的数据
	private static int dialogStyle = 0;//进度对话框的显示类型：上传文件还是发布作品
	public void show(int style) {
		switch (style) {
		case STYLE_UPLOAD_FILE:
			tvMessage.setText("正在上传...  (0%)");
			progressBar.setProgress(0);
			break;
		case STYLE_UPLOAD_DATA:
			tvMessage.setText("正在发布作品...");
			break;
		default:
			break;
		}
		// The dialog is shown only when it is not already visible, so calling show(style) again
		// just updates the message.
		if(!isShowing()){
			this.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press while the dialog is showing goes to the cancel listener, with the
		// cancel button as its view. Returning false skips the dialog's default back handling, so
		// the dialog does not close itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isShowing()) {
				onDialogCancellistener.onClick(findViewById(R.id.btnCancelUploadDialog));
			}else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
