package bririvel;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

    /**
     * Returns the current timeout.
     */
    public int getCurrentTimeout();

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetryCount();

    /**
     * Prepares for the next retry.
     * @param error the error that occurred
     * @throws BririvelError if no further retry should be attempted
     */
    public void retry(BririvelError error) throws BririvelError;
}
