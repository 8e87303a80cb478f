package com.soldanor.threading.scheduler;

class DispatchTask implements Completion {

    final String name;

    final ManagedExecutor scheduler;

    DispatchTask(ManagedExecutor scheduler, String name) {
        this.scheduler = scheduler;
        this.name = name;
    }

    @Override
    public void onComplete() {
        // assertion: function should be used only with asynctask tracking enabled
        assert ManagedExecutor.getWorkQueue(this.scheduler).isTrackingEnabled();
        // generate internal debug log event
        if (ManagedExecutor.getLogger().isDebugEnabled()) ManagedExecutor.getLogger().debug(this.name + "");
        // create a delivery task and hand it to the shared executor
        DeliveryTask delivery = new DeliveryTask(this, new CompletionEvent(this));
        ManagedExecutor.getSharedExecutor().execute(delivery);
    }

}
