package bririvel;

/**
 * Error indicating that there was an authentication failure (HTTP 401 or 403).
 */
@SuppressWarnings("serial")
public class AuthFailureError extends BririvelError {

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
