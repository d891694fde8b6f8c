package bririvel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Base class for all network requests. A request runs on a worker of the {@link RequestQueue};
 * its callbacks reach the {@link Listener} on the main thread through the {@link Delivery}.
 *
 * @param <T> the type of the parsed response this request expects
 */
public abstract class Request<T> {

    /** Supported request methods. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /** Encoding of the parameters in a POST body. */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    private final int mMethod;

    private final String mUrl;

    private final Listener<T> mListener;

    private Object mTag;

    private volatile boolean mCanceled = false;

    /** True to skip the cache and answer from the network only. */
    private boolean mForceUpdate = false;

    /** How long a successful response stays in the cache; 0 or less means it is not stored. */
    private long mCacheExpireMs = TimeUnit.DAYS.toMillis(1);

    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    private RequestQueue mRequestQueue;

    public Request(int method, String url, Listener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Listener<T> getListener() {
        return mListener;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** Marks this request as canceled; its listener then gets onCancel and no other callback. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * @param forceUpdate true to ignore the cache and fetch from the network
     */
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    /**
     * Sets how long a successful response is kept in the cache. An amount of 0 means the response
     * is never stored.
     */
    public void setCacheExpireTime(TimeUnit unit, long amount) {
        mCacheExpireMs = unit.toMillis(amount);
    }

    public long getCacheExpireMs() {
        return mCacheExpireMs;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    void setRequestQueue(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    /** Tells the queue this request is done. */
    void finish() {
        if (mRequestQueue != null) {
            mRequestQueue.finish(this);
        }
    }

    /**
     * The cache key: method, url and the parameters sorted by name, because many requests post
     * different parameters to the same url.
     */
    public String getCacheKey() throws AuthFailureError {
        StringBuilder key = new StringBuilder();
        key.append(mMethod).append(mUrl).append('?');
        Map<String, String> params = getParams();
        if (params != null) {
            boolean first = true;
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                if (!first) {
                    key.append('&');
                }
                key.append(entry.getKey()).append('=').append(entry.getValue());
                first = false;
            }
        }
        return key.toString();
    }

    /** Extra headers sent with the request. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** Parameters sent form-encoded in the body; null for none. */
    public Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + DEFAULT_PARAMS_ENCODING;
    }

    /** The raw body: the form-encoded parameters, or null when there are none. */
    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params != null && params.size() > 0) {
            return encodeParameters(params, DEFAULT_PARAMS_ENCODING);
        }
        return null;
    }

    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (encodedParams.length() > 0) {
                    encodedParams.append('&');
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Parses the raw response (from the network or the cache) into the type of this request.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
