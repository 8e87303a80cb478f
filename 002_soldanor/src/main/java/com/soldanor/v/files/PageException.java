package com.soldanor.v.files;

/**
 * A static page cannot be served.
 */
public class PageException extends Exception {
    private static final long serialVersionUID = 1L;

    public PageException(String message) {
        super(message);
    }
}
