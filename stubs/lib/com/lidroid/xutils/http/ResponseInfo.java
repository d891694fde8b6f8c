/*
 * Stand-in for ResponseInfo of the xUtils library (com.lidroid.xutils), which no registry serves. Written from the
 * app's callers only: they read the answer from the field result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The body of the answer. */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
