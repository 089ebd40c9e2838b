/*
 * Sends error messages, with their throwable, to Android's log under one fixed tag.
 */
package com.solralin.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "xutils";

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
