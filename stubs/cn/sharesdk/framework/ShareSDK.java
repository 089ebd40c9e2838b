// Stand-in for ShareSDK of Mob's ShareSDK (served by no public registry): makes no network calls,
// so start-up and timeouts change nothing; gives the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void setConnTimeout(int timeout) {
    }

    public static void setReadTimeout(int timeout) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
