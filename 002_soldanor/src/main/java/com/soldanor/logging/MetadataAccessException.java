/*
 * Access exception for metadata failures that passes only a message on to AccessException.
 */
package com.soldanor.logging;

import com.soldanor.interfaces.metadata.AccessException;

public class MetadataAccessException extends AccessException {
    public MetadataAccessException(String message) {
        super(message);
    }
}
