package bririvel;

/**
 * Indicates that the server's response could not be parsed.
 */
@SuppressWarnings("serial")
public class ParseError extends BririvelError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
