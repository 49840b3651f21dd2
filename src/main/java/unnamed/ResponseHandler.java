package unnamed;

/**
 * Result of an ApiRequests call: 2xx answers go to onSuccess, any other answer (or none, status
 * 0) to onFailure.
 */
public abstract class ResponseHandler {
    public abstract void onSuccess(int statusCode, byte[] responseBody);

    public abstract void onFailure(int statusCode, byte[] responseBody);
}
