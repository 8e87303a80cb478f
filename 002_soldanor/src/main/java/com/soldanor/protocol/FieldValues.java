package com.soldanor.protocol;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.NumberSource;

/**
 * Marker values of the field lists handed to the stream encoders.
 */
public final class FieldValues {

    /** Stands for a field that did not change since the last update; compared by identity. */
    public static final ByteCodec UNCHANGED = new NumberSource("");

    private FieldValues() {
    }
}
