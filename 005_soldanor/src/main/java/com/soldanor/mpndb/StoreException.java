package com.soldanor.mpndb;

import com.soldanor.init.Holder;

/**
 * {@link StoreException} is used to signal a problem of the store.
 */
public class StoreException extends Exception {

    // shared holder array, initialized when the class is loaded
    private static Holder[] holders;

    static {
        if (getHolders() == null) {
            setHolders(new Holder[5]);
        }
    }

    public StoreException(String message) {
        super(message);
    }

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public static void setHolders(Holder[] holders) {
        StoreException.holders = holders;
    }

    public static Holder[] getHolders() {
        return holders;
    }
}
