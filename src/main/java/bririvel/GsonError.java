package bririvel;

/**
 * Error indicating that there was a parse exception when parsing the
 * response.
 */
@SuppressWarnings("serial")
public class GsonError extends BririvelError {
}
