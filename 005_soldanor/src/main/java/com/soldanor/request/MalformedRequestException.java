package com.soldanor.request;

/**
 * A request whose syntax or parameters are wrong.
 */
public class MalformedRequestException extends Exception {

    public MalformedRequestException(String message) {
        super(message);
    }
}
