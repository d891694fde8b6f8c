package bririvel;

/**
 * Indicates that there was a network error when performing a request.
 */
@SuppressWarnings("serial")
public class NetworkError extends BririvelError {

    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
