package com.soldanor.diff;

import com.soldanor.codec.FieldSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;

/**
 * An ordered choice of diff algorithms, with their field specifications and the OR of their bits.
 */
final class DiffConfig {
    final int index;
    final int fieldSet;
    final FieldSpec[] fields;
    final DiffAlgorithm[] algorithms;

    DiffConfig(int index, int fieldSet, FieldSpec[] fields, DiffAlgorithm[] algorithms) {
        this.index = index;
        this.fieldSet = fieldSet;
        this.fields = fields;
        this.algorithms = algorithms;
    }

    static int getIndex(DiffConfig config) {
        return config.index;
    }
}
