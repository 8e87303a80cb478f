package com.soldanor.i.w;

import com.soldanor.subscription2.hd;

public class f7 {
    //==================================================
    public static final fn x;
    public static final fn Y;

    public static final fn s;

    public static final fn O;
    public static final fn Q;

    public static final fn f;


    public static final fn W;

    public static final fn i;
    public static final fn r;
    public static final fn e;
    public static final fn q;
    public static final fn B;
    public static final fn y;


    public static final fn K;
    public static final fn D;

    public static final fn U;

    public static final fn F;

    public static final fn p;

    public static final fn a;


    //==================================================
    // map prewired fields by mode
    //==================================================
    public static final fn a(com.soldanor.i.m mode) {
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
        x = new fn(hd.i);
        Y = new fn(hd.O);

        s = new fn(hd.q);

        O = new fn(hd.V);
        Q = new fn(hd.Q);

        f = new fn(hd.m);


        W = new fn(hd.h);

        i = new fn(hd.h, com.soldanor.i.m.CREATE);
        r = new fn(hd.h, com.soldanor.i.m.POLL);
        e = new fn(hd.h, com.soldanor.i.m.LENGTH);
        q = new fn(hd.h, com.soldanor.i.m.HEARTBEAT);
        B = new fn(hd.h, com.soldanor.i.m.EXPIRY);
        y = new fn(hd.h, com.soldanor.i.m.FORCE);


        K = new fn(hd.L);
        D = new fn(hd.j);

        U = new fn(hd.d);


        F = new fn(hd.U);

        p = new fn(hd.H);

        a = new fn(hd.M);
    }
}
