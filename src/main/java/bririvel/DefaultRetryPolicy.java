package bririvel;

/**
 * Default retry policy: a 10 second timeout and no retries, because every call of the app is a
 * POST and repeating one could repeat an action.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 10000;

    public static final int DEFAULT_MAX_RETRIES = 0;

    private int mCurrentTimeoutMs = DEFAULT_TIMEOUT_MS;

    private int mCurrentRetryCount = 0;

    private final int mMaxNumRetries = DEFAULT_MAX_RETRIES;

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(BririvelError error) throws BririvelError {
        mCurrentRetryCount++;
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
