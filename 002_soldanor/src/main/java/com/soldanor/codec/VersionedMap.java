package com.soldanor.codec;

import java.util.HashMap;

/**
 * HashMap subclass that adds a private int version field.
 */
final class VersionedMap extends HashMap {
    
    private int version;
}
