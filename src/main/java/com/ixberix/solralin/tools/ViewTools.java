/*
 * Wraps Toast, ProgressDialog and AlertDialog, and provides a list footer that is inflated once
 * and then switched between three states, plus an empty-field check for forms. Every method
 * creates or changes views, so all of them belong on the UI thread.
 */
package com.ixberix.solralin.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberix.htyx.R;

/**
 * Toasts, dialogs and the load-more footer shared by the screens.
 */
public class ViewTools {

	/** Footer state: a request runs, the spinner shows. */
	public static final int FOOTER_LOADING = 1;
	/** Footer state: more items exist, a tap loads them. */
	public static final int FOOTER_MORE = 2;
	/** Footer state: every item is loaded. */
	public static final int FOOTER_ALL_LOADED = 4;

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows and returns a spinner dialog; the caller dismisses it.
	 */
	public static ProgressDialog showLoading(Context context, String msg) {
		// Passes a null title, so the dialog shows only the message.
		return showLoading(context, null, msg);
	}

	public static ProgressDialog showLoading(Context context, String title,
			String msg) {
		return ProgressDialog.show(context, title, msg);
	}

	/**
	 * Shows a two-button dialog; an empty title shows none.
	 */
	public static void showConfirm(Context context, String title, String msg,
			String okText, String cancelText,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// A null listener still works: that button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setMessage(msg).setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.show();
	}

	/**
	 * The load-more footer of a list: inflated when footer is null, then set to state
	 * (FOOTER_LOADING, FOOTER_MORE or FOOTER_ALL_LOADED) and returned.
	 */
	public static RelativeLayout getMoreFooterView(Context context, int state,
			RelativeLayout footer) {
		// Pass back the footer from the previous call to update it in place. Passing null each
		// time would inflate a new, detached view that the list does not show.
		if (footer == null) {
			footer = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.view_more_footer, null);
		}
		View progress = footer.findViewById(R.id.pbMoreFooter);
		TextView hint = (TextView) footer.findViewById(R.id.tvMoreFooter);
		// Any state other than the three constants falls through to the tap-to-load-more display.
		switch (state) {
		case FOOTER_LOADING:
			progress.setVisibility(View.VISIBLE);
			hint.setText("正在加载...");
			break;
		case FOOTER_ALL_LOADED:
			progress.setVisibility(View.GONE);
			hint.setText("已全部加载");
			break;
		case FOOTER_MORE:
		default:
			progress.setVisibility(View.GONE);
			hint.setText("点击加载更多");
			break;
		}
		return footer;
	}

	/**
	 * True, with a "<fieldName>不能为空" toast and the focus on the field, when the field is empty.
	 */
	public static boolean validateDataIsNull(Context context, EditText et,
			String fieldName) {
		// The toast text is fieldName followed by a fixed suffix. requestFocus puts the cursor in
		// the empty field so the user can type straight away.
		if (UtilTools.isNullOrEmpty(et.getText().toString())) {
			showShortToast(context, fieldName + "不能为空");
			et.requestFocus();
			return true;
		}
		return false;
	}
}
