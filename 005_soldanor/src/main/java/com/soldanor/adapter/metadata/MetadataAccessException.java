package com.soldanor.adapter.metadata;

/**
 * Refusal of a user's access by the Metadata Adapter, as the MPN request path names it: the same
 * refusal as {@link com.soldanor.logging.MetadataAccessException}.
 */
public class MetadataAccessException extends com.soldanor.logging.MetadataAccessException {

    public MetadataAccessException(String message) {
        super(message);
    }
}
