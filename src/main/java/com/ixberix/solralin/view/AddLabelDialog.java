/*
 * Shows a centered, full-width dialog with a text field for entering a label, and passes confirm
 * or cancel clicks to the two listeners given at construction. Both buttons go through the
 * dialog's own onClick, which checks the trimmed input before handing off, and the confirm
 * listener can read the entered text through getLabelName.
 */
package com.ixberix.solralin.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

/** 
 * @Title: AddLabelDialog.java 
 * @Package com.ixberix.solralin.view 
 * @Description: 提交作品时添加标签用的Dialog
 */
public class AddLabelDialog extends Dialog implements android.view.View.OnClickListener{
	private EditText etLabel;//输入标签的
	private Button btnSure;//确定
	private Button btnCancel;//取消
	private OnSureClicklistener onSureClicklistener;//点击确定按钮的监听器
	private OnCancelClicklistener onCancelClicklistener;//点击取消按钮的监听器
	private Context context;
	
	public interface OnSureClicklistener{
		/**
		 * 点击“确定”按钮所处理的事件
		 * @param v
		 */
		public void onClick(View v);
	}
	
	public interface OnCancelClicklistener{
		/**
		 * 点击“取消”按钮所处理的事件
		 * @param v
		 */
		public void onClick(View v);
	}
	
	/**
	 * Both listeners are called without null checks, so each must be non-null. Touching outside is
	 * disabled, so the dialog closes through its buttons or the platform's back handling.
	 */
	public AddLabelDialog(Context context,
			OnSureClicklistener onSureClicklistener,
			OnCancelClicklistener onCancelClicklistener) {
		super(context, R.style.CustomDialog);
		this.context = context;
		this.onSureClicklistener = onSureClicklistener;
		this.onCancelClicklistener = onCancelClicklistener;
		setContentView(R.layout.view_addlabeldialog);
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);
		etLabel = (EditText) findViewById(R.id.etLabel);
		btnSure = (Button) findViewById(R.id.btnSure);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			// Empty or whitespace-only input keeps the dialog open and shows a toast. Otherwise
			// the listener runs before the field is cleared, so it can still read the label
			// through getLabelName.
			if(!getLabelName().equals("")){
				onSureClicklistener.onClick(v);
				etLabel.setText("");
				dismiss();
			}else{
				ViewTools.showShortToast(context,"请输入标签名称");
			}
			break;
		case R.id.btnCancel:
			onCancelClicklistener.onClick(v);
			dismiss();
			break;
		}
	}
	/**
	 * 获取输入的标签名称
	 * @return
	 */
	public String getLabelName(){
		return etLabel.getText().toString().trim();
	}
}
