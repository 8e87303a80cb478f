package com.soldanor.reflect.listener;

/**
 * The context in which a field specification encodes the difference between two values
 * ({@link com.soldanor.codec.FieldSpec#encode}).
 */
public interface UpdateListener {
}
