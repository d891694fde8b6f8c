/*
 * Stand-in for RequestCallBack of the xUtils library (com.lidroid.xutils), which no registry serves. Written from the
 * app's callers only. HttpUtils calls every method on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** The request is about to be sent. */
    public void onStart() {
    }

    /** current of total bytes are sent (isUploading true). */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** The server answered with a 2xx status. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** The request could not be sent or the server answered with an error status. */
    public abstract void onFailure(HttpException error, String msg);
}
