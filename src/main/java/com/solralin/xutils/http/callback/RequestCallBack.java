/*
 * Only onSuccess and onFailure must be implemented; onStart, onLoading and onCancelled do nothing
 * unless overridden.
 */
package com.solralin.xutils.http.callback;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.ResponseInfo;

/**
 * Callbacks of one request, all called on the main thread: onStart first, onLoading while the
 * body uploads, then exactly one of onSuccess, onFailure or onCancelled.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /**
     * total is negative when the body's length is unknown; HttpHandler always passes isUploading
     * as true.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onCancelled() {
    }
}
