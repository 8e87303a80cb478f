package com.soldanor.subscription2;

/**
 * The kinds of a client's requests.
 */
public enum RequestKind {
    STREAM, CREATE, BIND, RECOVER, CONTROL, MESSAGE,
    /**
     * The kinds that the field specifications of i.w.FieldSpecs and i.w.MoreFieldSpecs name, under
     * the short names their code uses.
     */
    i, O, q, V, Q, m, L, j, d, U, H, M, E, g, D
}
