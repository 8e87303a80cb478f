/*
 * Maps each KeyKind ordinal to a case number, Named 1 and Indexed 2; any other slot stays 0.
 */
package com.soldanor.mpn.task;

import com.soldanor.mpn.json.KeyKind;

class KeyKindMap {
    static final int[] kindOrdinals;
    static {
        kindOrdinals = new int[KeyKind.values().length];
        try { kindOrdinals[KeyKind.Named.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { kindOrdinals[KeyKind.Indexed.ordinal()] = 2; } catch (NoSuchFieldError e) {}
    }
}
