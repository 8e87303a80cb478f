package com.soldanor.diff;

import com.soldanor.codec.ByteCodec;

/**
 * The values of an update's fields, by name; null for a field the update does not hold.
 */
public interface ValueSource {
    ByteCodec getValue(String fieldName);
}
