/*
 * Shows a small centered dialog offering two sources for a picture. Each button forwards its click
 * to the matching listener given at construction, and the dialog then closes.
 */
package com.ixberix.solralin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ixberix.htyx.R;

/** 
 * @Title: SelectPhotoDialog.java 
 * @Package com.ixberix.solralin.view 
 * @Description: 一个选择相机或者SD卡的弹出框
 */
public class SelectPhotoDialog extends Dialog implements android.view.View.OnClickListener{
	private Button addPhotoCamera;
	private Button addPicDScard;
	private OnCameraClicklistener onCameraClicklistener;
	private OnSDcardClicklistener onSDcardClicklistener;
	private Context context;
	
	public interface OnCameraClicklistener{
		/**
		 * 选择相机访问方式的监听事件
		 * @param v
		 */
		public void onClick(View v);
	}
	
	public interface OnSDcardClicklistener{
		/**
		 * 选择SD卡访问
		 * @param v
		 */
		public void onClick(View v);
	}
	
	public SelectPhotoDialog(Context context,
			OnCameraClicklistener onCameraClicklistener,
			OnSDcardClicklistener onSDcardClicklistener) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.onCameraClicklistener = onCameraClicklistener;
		this.onSDcardClicklistener = onSDcardClicklistener;
		setContentView(R.layout.view_selectphotodialog);
		getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Touching outside closes the dialog without calling either listener.
		setCanceledOnTouchOutside(true);
		addPhotoCamera = (Button) findViewById(R.id.addPhotoCamera);
		addPicDScard = (Button) findViewById(R.id.addPicDScard);
		addPhotoCamera.setOnClickListener(this);
		addPicDScard.setOnClickListener(this);
	}
	
	/**
	 * The listener receives the clicked button. dismiss runs after the switch, so the dialog
	 * closes whichever button was pressed and neither listener has to close it. Listeners are
	 * called without null checks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addPhotoCamera:
			onCameraClicklistener.onClick(v);
			break;
		case R.id.addPicDScard:
			onSDcardClicklistener.onClick(v);
			break;
		}
		dismiss();
	}
}
