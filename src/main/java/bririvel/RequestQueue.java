package bririvel;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import bririvel.cache.DiskCache;

/**
 * Runs requests on a pool of worker threads. Each request runs its whole pipeline on one worker:
 * cache read, network, parse, cache write. Every callback goes through the {@link Delivery}.
 */
public class RequestQueue {

    private final DiskCache mCache;

    private final Network mNetwork;

    private final Delivery mDelivery;

    private final ExecutorService mExecutor;

    /** Requests added and not yet finished. */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();

    public RequestQueue(DiskCache cache, Network network, Delivery delivery, int threadPoolSize) {
        mCache = cache;
        mNetwork = network;
        mDelivery = delivery;
        mNetwork.setDelivery(delivery);
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "bririvel-" + mCount.getAndIncrement());
                // Workers must not keep the process alive on their own.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /** Adds a request: onPreExecute is posted now, the rest runs on a worker. */
    public <T> Request<T> add(final Request<T> request) {
        request.setRequestQueue(this);
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mDelivery.postPreExecute(request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        });
        return request;
    }

    /** Cancels every pending request whose tag equals the given one; a null tag cancels nothing. */
    public void cancelAll(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    /** Called by {@link Request#finish()} once the last callback has been delivered. */
    void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    private <T> void process(Request<T> request) {
        try {
            if (!request.isCanceled()) {
                String cacheKey = request.getCacheKey();
                boolean hasCache = false;
                if (!request.isForceUpdate()) {
                    DiskCache.Entry entry = mCache.get(cacheKey);
                    if (entry != null && !entry.isExpired()) {
                        Response<T> cached = request.parseNetworkResponse(
                                new NetworkResponse(200, entry.data, entry.charset));
                        if (cached.isSuccess()) {
                            hasCache = true;
                            mDelivery.postUsedCache(request);
                            mDelivery.postNetworking(request, true);
                            mDelivery.postResponse(request, cached, true);
                        } else {
                            // An entry that no longer parses is dropped and counts as a miss.
                            mCache.remove(cacheKey);
                        }
                    }
                }
                if (!hasCache) {
                    mDelivery.postNetworking(request, false);
                }
                if (!request.isCanceled()) {
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    Response<T> response = request.parseNetworkResponse(networkResponse);
                    if (response.isSuccess()) {
                        long expireMs = request.getCacheExpireMs();
                        if (expireMs > 0 && response.cacheEntry != null) {
                            response.cacheEntry.expiresAt = System.currentTimeMillis() + expireMs;
                            mCache.put(cacheKey, response.cacheEntry);
                        }
                        mDelivery.postResponse(request, response, false);
                    } else {
                        mDelivery.postError(request, response.error, false);
                    }
                }
            }
        } catch (BririvelError error) {
            mDelivery.postError(request, error, false);
        } catch (RuntimeException e) {
            // Still end the request with an error so the screen gets onError and onFinish.
            mDelivery.postError(request, new BririvelError(e), false);
        }
        mDelivery.postFinish(request);
    }
}
