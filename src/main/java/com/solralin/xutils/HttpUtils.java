/*
 * Wraps each request in an HttpHandler, hands it to one shared background pool, and gives the
 * handler back to the caller.
 */
package com.solralin.xutils;

import com.solralin.xutils.http.HttpHandler;
import com.solralin.xutils.http.RequestParams;
import com.solralin.xutils.http.callback.RequestCallBack;
import com.solralin.xutils.http.client.HttpRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends HTTP requests off the main thread; the callback runs on the main thread.
 */
public class HttpUtils {

    /**
     * A cached pool starts threads as needed and reuses idle ones; daemon threads do not keep the
     * JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Starts the request and returns at once; the returned handler can cancel it.
     */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack);
        // run may begin only after send returns, so a cancel issued before then makes run return
        // at once.
        EXECUTOR.execute(handler);
        return handler;
    }
}
