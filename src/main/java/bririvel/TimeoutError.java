package bririvel;

/**
 * 超时异常Error
 */
@SuppressWarnings("serial")
public class TimeoutError extends BririvelError {
}
