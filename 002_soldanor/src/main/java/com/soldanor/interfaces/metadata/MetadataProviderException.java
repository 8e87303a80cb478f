package com.soldanor.interfaces.metadata;

/**
 * Failure of a Metadata Adapter, e.g. in its initialization.
 */
public class MetadataProviderException extends Exception {

    public MetadataProviderException(String msg) {
        super(msg);
    }
}
