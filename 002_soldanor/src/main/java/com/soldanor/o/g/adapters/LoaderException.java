package com.soldanor.o.g.adapters;

/**
 * An adapter that fails to be created or initialised; the cause is the adapter's failure.
 */
public class LoaderException extends Exception {

    public LoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
