// Stand-in for UtilLog of a private library (cn.zshu): debug logging through android.util.Log.
package cn.zshu.android.common.util;

import android.util.Log;

public class UtilLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
