/*
 * Holds one shared FieldSpec per request kind, built once when the class is initialized, plus six
 * stream specs that pair the STREAM kind with a TerminationCause. Callers read the constants
 * directly or, for streams, look up the right one through streamSpec. streamSpec returns the
 * prebuilt instance rather than a new object, so the same cause always yields the same spec.
 */
package com.soldanor.i.w;

import com.soldanor.core.TerminationCause;
import com.soldanor.push.dispatch.FieldSpec;
import com.soldanor.subscription2.RequestKind;

public class FieldSpecs {
    //==================================================
    public static final FieldSpec x;
    public static final FieldSpec Y;

    public static final FieldSpec s;

    public static final FieldSpec O;
    public static final FieldSpec Q;

    public static final FieldSpec f;


    /**
     * Stream spec with no termination cause; streamSpec never returns it, since each of its cases
     * maps to one of the six specs below.
     */
    public static final FieldSpec STREAM;

    public static final FieldSpec STREAM_CREATE;
    public static final FieldSpec STREAM_POLL;
    public static final FieldSpec STREAM_LENGTH;
    public static final FieldSpec STREAM_HEARTBEAT;
    public static final FieldSpec STREAM_EXPIRY;
    public static final FieldSpec STREAM_FORCE;


    public static final FieldSpec K;
    public static final FieldSpec D;

    public static final FieldSpec U;

    public static final FieldSpec F;

    public static final FieldSpec p;

    public static final FieldSpec a;


    //==================================================
    // map prewired fields by mode
    //==================================================
    public static final FieldSpec streamSpec(TerminationCause mode) {
        // Maps each of the six handled causes to its prebuilt spec; for example, POLL gives
        // STREAM_POLL, built from RequestKind.STREAM and TerminationCause.POLL. A null mode throws
        // NullPointerException from the enum switch.
        switch (mode) {
            case CREATE:
                return STREAM_CREATE;
            case POLL:
                return STREAM_POLL;
            case LENGTH:
                return STREAM_LENGTH;
            case HEARTBEAT:
                return STREAM_HEARTBEAT;
            case EXPIRY:
                return STREAM_EXPIRY;
            case FORCE:
                return STREAM_FORCE;
            // Any other cause returns null; the assert fires only when assertions are enabled, so
            // without -ea a caller receives null.
            default:
                assert false;
                return null;
        }
    }


    //==================================================
    // static initializer - pre-wired fields
    //==================================================
    static {
        // The final fields are assigned here rather than inline. The block runs when the class is
        // first initialized, and also before MoreFieldSpecs is initialized, because initializing
        // that subclass initializes this superclass first.
        x = new FieldSpec(RequestKind.i);
        Y = new FieldSpec(RequestKind.O);

        s = new FieldSpec(RequestKind.q);

        O = new FieldSpec(RequestKind.V);
        Q = new FieldSpec(RequestKind.Q);

        f = new FieldSpec(RequestKind.m);


        STREAM = new FieldSpec(RequestKind.STREAM);

        STREAM_CREATE = new FieldSpec(RequestKind.STREAM, TerminationCause.CREATE);
        STREAM_POLL = new FieldSpec(RequestKind.STREAM, TerminationCause.POLL);
        STREAM_LENGTH = new FieldSpec(RequestKind.STREAM, TerminationCause.LENGTH);
        STREAM_HEARTBEAT = new FieldSpec(RequestKind.STREAM, TerminationCause.HEARTBEAT);
        STREAM_EXPIRY = new FieldSpec(RequestKind.STREAM, TerminationCause.EXPIRY);
        STREAM_FORCE = new FieldSpec(RequestKind.STREAM, TerminationCause.FORCE);


        K = new FieldSpec(RequestKind.L);
        D = new FieldSpec(RequestKind.j);

        U = new FieldSpec(RequestKind.d);


        F = new FieldSpec(RequestKind.U);

        p = new FieldSpec(RequestKind.H);

        a = new FieldSpec(RequestKind.M);
    }
}
