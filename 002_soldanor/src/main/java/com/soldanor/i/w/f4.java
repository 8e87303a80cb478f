package com.soldanor.i.w;

public interface f4 {
    void k();

    void U(com.soldanor.i.p.a oldState, com.soldanor.i.p.a newState, d oldHandle, d newHandle);

    void I(boolean single, boolean important, boolean online);



    void K();

    void X(com.soldanor.i.p.a state, d handle);
}
