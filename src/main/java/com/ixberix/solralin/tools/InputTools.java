/*
 * Hides the on-screen keyboard for a given view's window.
 */
package com.ixberix.solralin.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputTools {

	/**
	 * Hides the soft keyboard of the window that holds v.
	 */
	public static void HideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
