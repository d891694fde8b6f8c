package bririvel;

/**
 * Base of every error a request can end with. Keeps the server response when there was one.
 */
@SuppressWarnings("serial")
public class BririvelError extends Exception {

    /** The failing server response, or null when none was received. */
    public final NetworkResponse networkResponse;

    public BririvelError() {
        networkResponse = null;
    }

    public BririvelError(NetworkResponse response) {
        networkResponse = response;
    }

    public BririvelError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
