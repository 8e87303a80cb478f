package com.soldanor.i.w;

import com.soldanor.dispatch.ThrottleHandle;
import com.soldanor.dispatch.update.Update;

public interface f4 {
    void k();

    void U(Update oldState, Update newState, ThrottleHandle oldHandle, ThrottleHandle newHandle);

    void I(boolean single, boolean important, boolean online);



    void K();

    void X(Update state, ThrottleHandle handle);
}
