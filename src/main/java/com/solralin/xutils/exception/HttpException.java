/*
 * Carries either a message, such as a status code with its reason, or the underlying exception as
 * the cause.
 */
package com.solralin.xutils.exception;

/**
 * A request that failed: no connection, an I/O error, or an HTTP error status.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
