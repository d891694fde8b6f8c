/*
 * Hands request callbacks to the main thread through one Handler on the main Looper, so they run
 * on that thread in posting order. Most callbacks go through post. It checks cancellation when the
 * callback runs, not when it is posted, and sends onCancel in its place. mCancelDelivered limits
 * that onCancel to once per request. postFinish, the last callback RequestQueue posts for a
 * request, clears the request's entry and calls Request.finish to take it off the queue.
 */
package bririvel;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Delivers every callback on the main thread, in the order posted. A canceled request gets a
 * single onCancel and no other callback.
 */
public class ExecutorDelivery implements Delivery {

    /**
     * Bound to the main Looper whichever thread builds it, so worker threads can post through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Canceled requests whose onCancel has been sent; touched on the main thread only. */
    private final Set<Request<?>> mCancelDelivered = new HashSet<Request<?>>();

    @Override
    public void postResponse(Request<?> request, Response<?> response, boolean isFromCache) {
        // Same as the four-argument form, with no Runnable to run afterwards.
        postResponse(request, response, null, isFromCache);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response,
            final Runnable runnable, final boolean isFromCache) {
        post(request, new Runnable() {
            @Override
            public void run() {
                // isSuccess decides whether the parsed result or the error is passed on.
                if (response.isSuccess()) {
                    listenerOf(request).onSuccess(response.result, isFromCache);
                } else {
                    listenerOf(request).onError(response.error, isFromCache);
                }
                // The extra Runnable runs after the listener callback. Like that callback, it is
                // skipped for a canceled request.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(final Request<?> request, final BririvelError error,
            final boolean isFromCache) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onError(error, isFromCache);
            }
        });
    }

    @Override
    public void postPreExecute(final Request<?> request) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onPreExecute();
            }
        });
    }

    @Override
    public void postNetworking(final Request<?> request, final boolean honorSoftTtl) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onNetworking(honorSoftTtl);
            }
        });
    }

    @Override
    public void postUsedCache(final Request<?> request) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onUsedCache();
            }
        });
    }

    @Override
    public void postFinish(final Request<?> request) {
        // Not routed through post, because finish must also run for a canceled request. That
        // request still gets its single onCancel here, which covers one canceled before any other
        // callback ran.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    deliverCancel(request);
                } else {
                    request.getListener().onFinish();
                }
                // Dropping the entry keeps the set from growing with each canceled request.
                // request.finish then removes the request from RequestQueue's current set.
                mCancelDelivered.remove(request);
                request.finish();
            }
        });
    }

    @Override
    public void postCancel(final Request<?> request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverCancel(request);
            }
        });
    }

    @Override
    public void postRetry(final Request<?> request) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onRetry();
            }
        });
    }

    @Override
    public void postDownloadProgress(final Request<?> request, final long fileSize,
            final long downloadedSize) {
        post(request, new Runnable() {
            @Override
            public void run() {
                request.getListener().onProgressChange(fileSize, downloadedSize);
            }
        });
    }

    /** Posts the callback, or for a canceled request its single onCancel instead. */
    private void post(final Request<?> request, final Runnable callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked at run time, so a cancel made after posting still suppresses the
                // callback.
                if (request.isCanceled()) {
                    deliverCancel(request);
                } else {
                    callback.run();
                }
            }
        });
    }

    private void deliverCancel(Request<?> request) {
        // Set.add returns false for a request already in the set, so a second cancel path sends
        // nothing.
        if (mCancelDelivered.add(request)) {
            request.getListener().onCancel();
        }
    }

    @SuppressWarnings("unchecked")
    private static Listener<Object> listenerOf(Request<?> request) {
        // The cast lets a Response<?> result reach onSuccess. The types match when the response
        // came from this same request's parseNetworkResponse, as in RequestQueue.
        return (Listener<Object>) request.getListener();
    }
}
