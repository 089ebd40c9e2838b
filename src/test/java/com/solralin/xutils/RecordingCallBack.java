/*
 * Test helper that turns HttpUtils' String callbacks into an ordered list such as "start main"
 * followed by "cancelled main", which HttpUtilsTest compares after the request settles. onLoading
 * is not recorded here; HttpUtilsTest overrides it in its own subclass.
 */
package com.solralin.xutils;

import android.os.Looper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;
import com.solralin.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/** Records each callback, marked "main" when it ran on the main thread. */
public class RecordingCallBack extends RequestCallBack<String> {
    /**
     * Entries in call order; a success entry also carries the response text before its thread tag.
     */
    public final List<String> events = new ArrayList<>();

    private void record(String event) {
        // Looper.myLooper() is null on a thread without a looper, which is recorded as "other"
        // too.
        events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? " main" : " other"));
    }

    @Override public void onStart() { record("start"); }
    @Override public void onSuccess(ResponseInfo<String> info) { record("success " + info.result); }
    @Override public void onFailure(HttpException error, String msg) { record("failure"); }
    @Override public void onCancelled() { record("cancelled"); }
}
