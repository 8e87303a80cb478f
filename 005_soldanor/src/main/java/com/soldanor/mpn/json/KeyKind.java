package com.soldanor.mpn.json;

/**
 * How a placeholder of a template names its field: by name or by position.
 */
public enum KeyKind {
    Named,
    Indexed
}
