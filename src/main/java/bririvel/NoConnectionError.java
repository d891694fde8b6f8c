/*
 * Network error signalling that the connection is down, with or without a wrapped cause.
 */
package bririvel;

/**
 * 网络已断开的异常Error
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    
    public NoConnectionError() {
        super();
    }
    
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
