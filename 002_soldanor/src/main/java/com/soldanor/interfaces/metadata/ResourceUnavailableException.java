package com.soldanor.interfaces.metadata;

/**
 * Access refused because a resource the Metadata Adapter needs is not available at the moment.
 */
public class ResourceUnavailableException extends AccessException {

    public ResourceUnavailableException(String msg) {
        super(msg);
    }
}
