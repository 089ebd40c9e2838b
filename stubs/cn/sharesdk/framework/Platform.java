// Stand-in for Platform of Mob's ShareSDK (served by no public registry): a share target such as
// Weibo, QQ or WeChat. There is no account service here: authorize grants access at once and
// logs it under the tag "ShareSDK".
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;

    private final String mName;
    private PlatformActionListener mListener;

    Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** There is no platform client app to sign in through, so this changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Answers through the listener, on the main thread. */
    public void authorize() {
        Log.i("ShareSDK", "authorize " + mName);
        final PlatformActionListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Always onComplete with an empty map: this stub never calls onError or
                    // onCancel, whereas ShareSDK reports a failed or cancelled authorization
                    // through them.
                    listener.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
                }
            });
        }
    }

    /** What is shared to a platform, by field name. */
    public static class ShareParams {

        private final HashMap<String, Object> mParams;

        public ShareParams(HashMap<String, Object> params) {
            mParams = params;
        }

        public void setText(String text) {
            mParams.put("text", text);
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        @Override
        public String toString() {
            return mParams.toString();
        }
    }
}
