package bririvel;

/**
 * Data and status code returned from the network or read back from the cache.
 */
public class NetworkResponse {

    /** The charset used when the response does not name one. */
    public static final String DEFAULT_CHARSET = "UTF-8";

    /** The HTTP status code. */
    public final int statusCode;

    /** Raw data of the response body. */
    public final byte[] data;

    /** Charset of the body; never null. */
    public final String charset;

    /**
     * @param charset the charset the response reports; null means {@link #DEFAULT_CHARSET}
     */
    public NetworkResponse(int statusCode, byte[] data, String charset) {
        this.statusCode = statusCode;
        this.data = data;
        this.charset = charset == null ? DEFAULT_CHARSET : charset;
    }
}
