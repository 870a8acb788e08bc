package com.dorvofen.locationmessaging;

/**
 * A generic callback that supports success or failure.
 *
 * @param <T> - the type of object passed to success
 */
public interface Callback<T> {
    /**
     * Method call to be made when the callback is successful.
     * @param data - data to be passed to the callback
     */
    void onSuccess(T data);

    /**
     * Method called to be made when the callback encounters a failure.
     * @param e - the exception associated with the error
     */
    void onFailed(Throwable e);
}
