package me.dorrera.androidApp.api;

/**
 * Represents the result returned from api queries
 */
public final class ApiResult {
    public boolean    expired;

    public boolean    cached;

    public boolean    disconnected;

    /** Status of the request. If true, the data object may contain the api request data */
    public boolean    success;

    int              statusCode;

    /** The result data object */
    Object           data;

    /** Pending data object */
    private Object       pendingData;

    /** True once the data object is no longer available */
    private boolean      released;

    /** Success flag that belongs to the pending data */
    private boolean      successPendingReplace;

    public ApiResult() {
    }

    /**
     * Only data and success are set; the status flags keep their default false.
     */
    public ApiResult(Object data, boolean success) {
        this.data = data;
        this.success = success;
    }

    /**
     * Returns the data received from the api request.
     *
     * @return the data received
     * @throws IllegalArgumentException if the data object is no longer available
     */
    public final Object getData() {
        // Once released, reading throws instead of returning null, so a released result can be
        // told apart from one that simply has no data.
        if (released) {
            throw new IllegalArgumentException("data object is no longer available");
        }
        else {
            return data;
        }
    }

    /**
     * Sets the pending data and its success flag
     *
     * @param pending pending data
     * @param successful True if the status of the request was successful
     */
    public final ApiResult setPending(Object pending, boolean successful) {
        // Only the pending slot is written; data and success stay unchanged. Returns this so calls
        // can be chained.
        pendingData = pending;
        successPendingReplace = successful;
        return this;
    }

    /**
     *
     * @return True if the request was unsuccessful. Same as !success
     */
    public final boolean isFailed() {
        return !success;
    }

    @Override
    public final String toString() {
        // Reports only whether data is set, never its contents.
        return "data="+(data == null ? "not_set":"set")+", success="+success+", disconnected="+disconnected+", cached="+cached+", expired="+expired;
    }
}
