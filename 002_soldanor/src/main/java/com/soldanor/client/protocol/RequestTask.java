/*
 * Submits a session core's stream to the core's channel, installing a SessionEventForwarder on the
 * stream first so that events raised during or after submission reach this task. A KernelException
 * from submit is reported as the third failure type and an OperationException as the second. run
 * never reports the first type, IOException, itself; the static helpers let the forwarder reach
 * all three protected fail methods. CleanupRef.CURRENT is cleared once submit returns or its
 * failure has been reported.
 */
package com.soldanor.client.protocol;

import com.soldanor.client.request.TracedTripleErrorTask;
import com.soldanor.kernel.KernelException;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.OperationException;
import com.soldanor.reflect.Resource;

import java.io.IOException;

class RequestTask extends TracedTripleErrorTask<IOException, OperationException, KernelException> {

    final SessionCoreHolder holder;

    RequestTask(SessionCoreHolder holder, Resource resource, String owner) {
        super(resource, owner);
        this.holder = holder;
    }

    @Override
    public void run() {
        SessionCore.getStream(this.holder.core).setListener(new SessionEventForwarder(this));

        try {
            holder.core.channel.submit(SessionCore.getStream(holder.core), true);
        }
        catch (KernelException failure) {
            failWithThird(failure);
        }
        catch (OperationException failure) {
            failWithSecond(failure);
        }

        CleanupRef.CURRENT.clear();
    }

    // Let the forwarder report failures through the inherited protected methods.
    static void invokeFailWithFirst(RequestTask task, Exception failure) {
        task.failWithFirst(failure);
    }

    static void invokeFailWithSecond(RequestTask task, Exception failure) {
        task.failWithSecond(failure);
    }

    static void invokeFailWithThird(RequestTask task, Exception failure) {
        task.failWithThird(failure);
    }
}
