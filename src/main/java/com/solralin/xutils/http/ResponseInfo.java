/*
 * An immutable holder handed to onSuccess; result is set once and never changes.
 */
package com.solralin.xutils.http;

/**
 * A successful response; {@link #result} is the body as text.
 */
public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
