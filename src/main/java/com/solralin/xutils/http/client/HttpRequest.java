/*
 * POST is the only method, and HttpHandler sends its name as the request method.
 */
package com.solralin.xutils.http.client;

/**
 * Holds the request methods that {@link com.solralin.xutils.HttpUtils#send} takes.
 */
public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
