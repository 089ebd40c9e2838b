// Stand-in for SMSSDK of Mob's SMS SDK (served by no public registry; sends no SMS): a requested
// code is made here and written to the log under the tag "SMSSDK", where a tester reads it, and
// submitting it for the same number succeeds. Results reach the registered handlers on the main
// thread.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> sCodes = new HashMap<String, String>();
    private static final Random sRandom = new Random();

    /** There is no SMS service to sign in to, so the key and secret are not used. */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        sHandlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        // Any country and number get a code and RESULT_COMPLETE; this stub rejects none, where the
        // SMS service reports an error for a malformed number.
        String code = String.format(Locale.US, "%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(country + " " + phone, code);
        }
        Log.i(TAG, "verification code for +" + country + " " + phone + ": " + code);
        post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String made;
        synchronized (sCodes) {
            made = sCodes.get(country + " " + phone);
        }
        // A code stays valid after use until a new request for the same number replaces it, unlike
        // the SMS service, whose codes expire.
        if (made != null && made.equals(code)) {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"description\":\"验证码错误\"}"));
        }
    }

    private static void post(final int event, final int result, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : sHandlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
