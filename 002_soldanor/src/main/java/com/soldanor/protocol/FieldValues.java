package com.soldanor.protocol;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.Selector2;

/**
 * Marker values of the field lists handed to the stream encoders.
 */
public final class FieldValues {

    /** Stands for a field that did not change since the last update; compared by identity. */
    public static final ByteCodec UNCHANGED = new Selector2("");

    private FieldValues() {
    }
}
