package com.soldanor.dispatch2;

/**
 * A listener of errors.
 */
public interface ErrorListener {

    /**
     * Notifies the listener that an error occurred.
     *
     * @param t the error
     */
    void onError(Throwable t);
}
