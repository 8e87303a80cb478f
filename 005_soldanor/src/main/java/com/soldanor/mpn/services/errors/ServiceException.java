package com.soldanor.mpn.services.errors;

/**
 * A command that the MPN service refuses to carry out.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
