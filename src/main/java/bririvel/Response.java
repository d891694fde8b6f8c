package bririvel;

import bririvel.cache.DiskCache;

/**
 * Encapsulates a parsed response for delivery.
 */
public class Response<T> {

    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result, NetworkResponse networkResponse) {
        // The cache entry is built from the raw body and charset, so networkResponse must not be
        // null.
        return new Response<T>(result, new DiskCache.Entry(networkResponse.data, networkResponse.charset));
    }

    /** Returns a failed response containing the given error. */
    public static <T> Response<T> error(BririvelError error) {
        return new Response<T>(error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** Cache metadata for this response, or null in the case of error. */
    public final DiskCache.Entry cacheEntry;

    /** Detailed error information, or null on success. */
    public final BririvelError error;

    /** True if this response was a soft-expired one and a second one MUST be delivered. */
    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        // Success depends on error alone; a successful response may still carry a null result.
        return error == null;
    }

    /**
     * Private, so instances come only from success() or error(), and error is never set together
     * with result or cacheEntry.
     */
    private Response(T result, DiskCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(BririvelError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
