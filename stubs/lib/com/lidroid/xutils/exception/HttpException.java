/*
 * Stand-in for HttpException of the xUtils library (com.lidroid.xutils), which no registry serves. Written from the
 * app's callers only: they receive it in RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
