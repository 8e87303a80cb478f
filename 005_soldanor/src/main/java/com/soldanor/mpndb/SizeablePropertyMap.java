/*
 * Maps each SizeableProperty ordinal to a case number: FIELD gets 1, and every other constant
 * stays 0.
 */
package com.soldanor.mpndb;

import com.soldanor.mpndb.types.SizeableProperty;

class SizeablePropertyMap {
    static final int[] ordinalMap = new int[SizeableProperty.values().length];
    static {
        try {
            ordinalMap[SizeableProperty.FIELD.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
    }
}
