package com.soldanor.i.w;

import com.soldanor.dispatch.ThrottleHandle;
import com.soldanor.dispatch.update.Update;

public interface UpdateFlowListener {
    void onLinked();

    void onUpdateChanged(Update oldState, Update newState, ThrottleHandle oldHandle, ThrottleHandle newHandle);

    void onClose(boolean single, boolean important, boolean online);



    void onAlterationDropped();

    void onAlterationQueued(Update state, ThrottleHandle handle);
}
