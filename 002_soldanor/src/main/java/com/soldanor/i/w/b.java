package com.soldanor.i.w;

import com.soldanor.reflect.CleanupRef;

class b extends l {
    final com.soldanor.i.p.b i;
    final z k;


    b(z owner, CleanupRef cleanupRef, com.soldanor.i.p.b cleanupListener, com.soldanor.i.l clientListener, com.soldanor.i.p.b listener) {
        super(cleanupRef, cleanupListener, clientListener);
        this.k = owner;
        this.i = listener;
    }

    @Override
    public void k() {
        this.i.U(this);
    }

    @Override
    protected int I() {
        return 0;
    }
}
