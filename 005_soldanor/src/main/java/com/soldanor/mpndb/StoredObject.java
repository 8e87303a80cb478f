package com.soldanor.mpndb;

/**
 * Marker interface for stored objects.
 */
public interface StoredObject {
}
