package bririvel;

/**
 * Indicates that there was an error with the server.
 */
@SuppressWarnings("serial")
public class ServerError extends BririvelError {
    /**
     * Keeps the failing server response by passing it up to BririvelError.
     */
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }
    
    public ServerError() {
        super();
    }
}
