package com.soldanor.interfaces.data;

/**
 * Failure of a Data Adapter, e.g. in its initialization.
 */
public class DataProviderException extends Exception {

    public DataProviderException(String msg) {
        super(msg);
    }
}
