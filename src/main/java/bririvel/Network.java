package bririvel;

/**
 * An interface for performing requests.
 */
public interface Network {

    /**
     * Performs the specified request.
     * @param request Request to process
     * @return A {@link NetworkResponse} with data and caching metadata
     * @throws a BririvelError on errors
     */
    public NetworkResponse performRequest(Request<?> request) throws BririvelError;
    
    /**
     * Sets the callback of the delivery response
     * @param delivery
     */
    public void setDelivery(Delivery delivery);
    
}
