package com.soldanor.i.w;

import com.soldanor.core.TerminationCause;
import com.soldanor.push.dispatch.FieldSpec;
import com.soldanor.subscription2.RequestKind;

public class f7 {
    //==================================================
    public static final FieldSpec x;
    public static final FieldSpec Y;

    public static final FieldSpec s;

    public static final FieldSpec O;
    public static final FieldSpec Q;

    public static final FieldSpec f;


    public static final FieldSpec W;

    public static final FieldSpec i;
    public static final FieldSpec r;
    public static final FieldSpec e;
    public static final FieldSpec q;
    public static final FieldSpec B;
    public static final FieldSpec y;


    public static final FieldSpec K;
    public static final FieldSpec D;

    public static final FieldSpec U;

    public static final FieldSpec F;

    public static final FieldSpec p;

    public static final FieldSpec a;


    //==================================================
    // map prewired fields by mode
    //==================================================
    public static final FieldSpec a(TerminationCause mode) {
        switch (mode) {
            case CREATE:
                return i;
            case POLL:
                return r;
            case LENGTH:
                return e;
            case HEARTBEAT:
                return q;
            case EXPIRY:
                return B;
            case FORCE:
                return y;
            default:
                assert false;
                return null;
        }
    }


    //==================================================
    // static initializer - pre-wired fields
    //==================================================
    static {
        x = new FieldSpec(RequestKind.i);
        Y = new FieldSpec(RequestKind.O);

        s = new FieldSpec(RequestKind.q);

        O = new FieldSpec(RequestKind.V);
        Q = new FieldSpec(RequestKind.Q);

        f = new FieldSpec(RequestKind.m);


        W = new FieldSpec(RequestKind.STREAM);

        i = new FieldSpec(RequestKind.STREAM, TerminationCause.CREATE);
        r = new FieldSpec(RequestKind.STREAM, TerminationCause.POLL);
        e = new FieldSpec(RequestKind.STREAM, TerminationCause.LENGTH);
        q = new FieldSpec(RequestKind.STREAM, TerminationCause.HEARTBEAT);
        B = new FieldSpec(RequestKind.STREAM, TerminationCause.EXPIRY);
        y = new FieldSpec(RequestKind.STREAM, TerminationCause.FORCE);


        K = new FieldSpec(RequestKind.L);
        D = new FieldSpec(RequestKind.j);

        U = new FieldSpec(RequestKind.d);


        F = new FieldSpec(RequestKind.U);

        p = new FieldSpec(RequestKind.H);

        a = new FieldSpec(RequestKind.M);
    }
}
