/*
 * Runs one request on the worker thread that calls run, and reports to the callback through a
 * Handler on the main looper. A shared state moves from RUNNING to FINISHED or CANCELLED only by
 * compareAndSet, so only whichever of the result and cancel gets there first has its end callback
 * run. Posts reach the main thread in order, so onStart comes before any onLoading and before the
 * end.
 */
package com.solralin.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.solralin.xutils.exception.HttpException;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request, run on a background thread by {@link #run()}; its callbacks are posted to the main
 * thread. {@link #cancel()} aborts it, and after that only onCancelled is called.
 */
public class HttpHandler<T> implements Runnable {

    private static final int TIMEOUT = 15 * 1000;
    private static final int RUNNING = 0;
    private static final int FINISHED = 1;
    private static final int CANCELLED = 2;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger state = new AtomicInteger(RUNNING);
    /**
     * Volatile so that cancel, running on another thread, sees the connection and can disconnect
     * it to abort the transfer.
     */
    private volatile HttpURLConnection connection;

    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        if (state.get() != RUNNING) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state.get() == RUNNING) callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            // A cancel that read connection before the assignment above saw null and disconnected
            // nothing; this check catches that case, and the finally block then disconnects.
            if (state.get() != RUNNING) return;
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method.name());
            HttpEntity entity = params == null ? null : params.getEntity();
            if (entity != null) {
                conn.setDoOutput(true);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                long total = entity.getContentLength();
                // A known length is sent in fixed-length mode, and an unknown one (negative) in
                // chunks, where 0 asks for the default chunk size. Either way the body streams out
                // instead of being buffered whole, so progress follows the bytes actually sent.
                if (total >= 0) {
                    conn.setFixedLengthStreamingMode(total);
                } else {
                    conn.setChunkedStreamingMode(0);
                }
                OutputStream out = new ProgressOutputStream(conn.getOutputStream(), total);
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Any status of 300 or more fails: a 404 with reason Not Found gives an HttpException
            // of "404 Not Found" and a msg of "Not Found".
            if (code >= 300) {
                String msg = conn.getResponseMessage();
                deliverFailure(new HttpException(code + " " + msg), msg);
                return;
            }
            final ResponseInfo<T> info = new ResponseInfo<T>(readText(conn.getInputStream()));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state.compareAndSet(RUNNING, FINISHED)) callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            // Catches connection errors and also the "cancelled" IOException from the upload
            // stream; after a cancel, the failure posted here is dropped by its compareAndSet.
            deliverFailure(new HttpException(e), e.getMessage());
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Aborts the request and calls onCancelled, unless it has already ended.
     */
    public void cancel() {
        // Only a RUNNING request can be cancelled; once a result or an earlier cancel has taken
        // the state, this call does nothing.
        if (!state.compareAndSet(RUNNING, CANCELLED)) return;
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    private void deliverFailure(final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread, so a cancel that won before this post ran
                // suppresses the failure.
                if (state.compareAndSet(RUNNING, FINISHED)) callBack.onFailure(error, msg);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads 4,096 bytes at a time until the end of the stream, then decodes the whole body
            // as UTF-8; the stream is closed even on error.
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return (T) bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Counts the body as it is written, posts onLoading, and stops the upload once cancelled. */
    private class ProgressOutputStream extends FilterOutputStream {
        private final long total;
        private long current;

        ProgressOutputStream(OutputStream out, long total) {
            super(out);
            this.total = total;
        }

        @Override
        public void write(int b) throws IOException {
            // Routes single bytes through the array write, so they are counted and checked for
            // cancel too.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Throwing here stops entity.writeTo part-way once the request is no longer RUNNING.
            if (state.get() != RUNNING) throw new IOException("cancelled");
            out.write(b, off, len);
            current += len;
            // Copied because the post runs later while current keeps growing: 10,000 bytes written
            // as 4,096, 4,096 and 1,808 report 4,096, 8,192 and 10,000.
            final long sent = current;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state.get() == RUNNING) callBack.onLoading(total, sent, true);
                }
            });
        }
    }
}
