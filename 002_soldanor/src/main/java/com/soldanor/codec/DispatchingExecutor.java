package com.soldanor.codec;

import com.soldanor.threading.AbstractDispatchPool;
import java.util.concurrent.Executor;

// Executor that executes using the given dispatcher, keeping also the
// class loader it was created with
class DispatchingExecutor implements Executor {
    final Session owner;
    final AbstractDispatchPool dispatcher;
    final ClassLoader classLoader;

    DispatchingExecutor(Session owner, AbstractDispatchPool dispatcher, 
                        ClassLoader classLoader) {
        this.owner = owner;
        this.dispatcher = dispatcher;
        this.classLoader = classLoader;
    }
    
    @Override
    public void execute(Runnable task) {
        dispatcher.execute(new TaskWrapper(this, task));
    }
}
