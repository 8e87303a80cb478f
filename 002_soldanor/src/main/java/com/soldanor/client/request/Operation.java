/*
 * What RetryEngine drives: a worker per index, the step, and three ways to finish.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.threading.Worker;

interface Operation {
    Worker slot(int index);

    boolean tryStep(int index, Frame frame) throws Exception;

    void complete();

    void fail(Exception error);

    void signalError(Throwable failure);
}
