package com.soldanor.interfaces.data;

/**
 * The algorithms by which a field's new value may be sent as a difference from its previous value,
 * in the order a data provider declares for a field.
 */
public enum DiffAlgorithm {

    /**
     * A text patch of the diff-match-patch kind (buffer.DiffMatchPatchAlgorithm).
     */
    DIFF_MATCH_PATCH,

    /**
     * A patch of a value that holds a JSON document.
     */
    JSON_PATCH
}
