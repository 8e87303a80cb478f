package com.soldanor.mpndb;

/**
 * Marker interface for stored records.
 */
public interface StoredRecord extends StoredObject {
}
