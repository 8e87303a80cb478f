package com.soldanor.diff;

import com.soldanor.interfaces.data.DiffAlgorithm;

/**
 * The table position of each diff algorithm, by ordinal: 1 and 2 for the two that have one.
 */
final class AlgorithmIndex {
    static final int[] indexes = new int[DiffAlgorithm.values().length];

    static {
        indexes[DiffAlgorithm.DIFF_MATCH_PATCH.ordinal()] = 1;
        indexes[DiffAlgorithm.JSON_PATCH.ordinal()] = 2;
    }

    private AlgorithmIndex() {
    }
}
