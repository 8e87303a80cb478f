/*
 * Checked exception that carries only a message and reports a failure of the metadata adapter.
 */
package com.soldanor.common.metadata;

/**
 * The metadata adapter failed.
 */
public class MetadataException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetadataException(String message) {
        super(message);
    }
}
