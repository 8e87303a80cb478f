package com.soldanor.init;

/**
 * Base of the server's checked exceptions.
 */
public class BaseException extends Exception {

    public BaseException() {
        super();
    }

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }

    /**
     * The state flag that the cleanup loops read: non-zero, so that a loop goes through all its
     * entries.
     */
    public static int stateFlag() {
        return 1;
    }
}
