/*
 * Leaves the copying to subclasses and gives them a context they can set, plus fixed defaults for
 * expiry and timeouts.
 */
package com.solralin.xutils.bitmap.download;

import android.content.Context;

import com.solralin.xutils.BitmapUtils;

import java.io.OutputStream;

/**
 * Copies an image into a stream for a load task; the context opens assets.
 */
public abstract class Downloader {

    private Context context;
    /**
     * Thirty days is 2,592,000,000 ms; the 1000L keeps the product in long, because it exceeds the
     * int maximum of 2,147,483,647.
     */
    private final long defaultExpiry = 1000L * 60 * 60 * 24 * 30;
    /**
     * 15,000 ms, both for connecting and for reading.
     */
    private final int defaultConnectTimeout = 15 * 1000;
    private final int defaultReadTimeout = 15 * 1000;

    /**
     * @return the time the image expires, or -1 if it was not copied.
     */
    public abstract long downloadToStream(String uri, OutputStream outputStream,
                                          BitmapUtils.BitmapLoadTask<?> task);

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public long getDefaultExpiry() {
        return defaultExpiry;
    }

    public int getDefaultConnectTimeout() {
        return defaultConnectTimeout;
    }

    public int getDefaultReadTimeout() {
        return defaultReadTimeout;
    }
}
