/*
 * Ties a dispatch pool to a Scheduler, which serves as its dispatcher, and to a state object
 * created from it. That state moves as the inherited backlogEnabled, active, pendingTask and
 * backlogSize fields change. Each state operation is skipped when the state is null. Several steps
 * apply priority only when it is positive and backlog is off or the pool is inactive, and
 * package-level finish and abort reach the private quiet completion paths.
 */
package com.soldanor.threading.scheduler;

import com.soldanor.util.sync.Dispatcher;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.util.threading.PoolConfig;

public abstract class ThrottledTask extends AbstractDispatchPool {
    
    private final SessionState owner;
    
    private final Scheduler store;
    
    private final int priority;
    
    protected ThrottledTask(PoolConfig config, int priority, Long processIdleTimeout, Integer maxBacklogCap, Long shutdownTimeout) {
        super(config, maxBacklogCap, shutdownTimeout);
        boolean liveLoader = BlockingTaskQueue.getContext() != null;
        // A null idle timeout with a context uses the two-argument Scheduler; otherwise the
        // timeout, possibly null, is passed through.
        if (processIdleTimeout == null) {
            if (liveLoader) {
                store = new Scheduler(config.name, super.parentDispatcher());
                owner = store.createState();
                this.priority = priority;
            } else {
                store = new Scheduler(config.name, processIdleTimeout, super.parentDispatcher());
                owner = store.createState();
                this.priority = priority;
            }
        } else {
            store = new Scheduler(config.name, processIdleTimeout, super.parentDispatcher());
            owner = store.createState();
            this.priority = priority;
        }
    }
    
    @Override
    public Dispatcher createDispatcher() {
        return store;
    }
    
    protected void releaseOwnership() {
        if (owner != null) {
            owner.release();
        }
    }
    
    protected void acquireOwnership() {
        if (owner != null) {
            owner.acquire();
        }
    }
    
    protected void touch() {
        if (owner != null) {
            if (!backlogEnabled || !active) {
                owner.acquire();
            }
        }
    }
    
    protected void scheduleWork() {
        if (owner != null) {
            if (!backlogEnabled || !active) {
                if (priority > 0) {
                    owner.schedule();
                }
            }
        }
    }
    
    protected void pauseLifecycle() {
        boolean liveLoader = BlockingTaskQueue.getContext() != null;
        if (owner != null) {
            // With a positive priority, the state is paused and a context then ends the step;
            // otherwise acquire follows, as it does on its own when priority is zero or below.
            if (!backlogEnabled || !active) {
                if (priority > 0) {
                    owner.pause();
                    if (liveLoader) {
                        return;
                    }
                }
                owner.acquire();
            }
        }
    }
    
    protected void resumeLifecycle() {
        boolean liveLoader = BlockingTaskQueue.getContext() != null;
        if (owner != null) {
            // An active pool with backlog acquires first, and a context stops there before resume.
            if (backlogEnabled && active) {
                owner.acquire();
                if (liveLoader) {
                    return;
                }
            }
            if (priority > 0) {
                owner.resume();
            }
        }
    }

    protected void reschedule() {
        if (owner == null) {
            return;
        }
        // Priority 3 with backlog off adds 3, and backlog on with a pending task adds backlogSize;
        // backlog on while inactive with a pending task adds both. cancelPending subtracts the
        // same amounts, so paired calls balance as long as these fields stay unchanged.
        if (!backlogEnabled || !active) {
            if (priority > 0) {
                owner.increase(priority);
            }
        }
        if (backlogEnabled && pendingTask != null) {
            owner.increase(backlogSize);
        }
    }

    protected void cancelPending() {
        if (owner == null) {
            return;
        }
        if (!backlogEnabled || !active) {
            if (priority > 0) {
                owner.decrease(priority);
            }
        }
        if (backlogEnabled && pendingTask != null) {
            owner.decrease(backlogSize);
        }
    }
    
    private void finishQuietly() {
        boolean nokeep = BlockingTaskQueue.getContext() != null;
        if (owner == null) {
            return;
        }
        // A pending task requires an active pool, so the release below cannot follow its
        // scheduling; with no pending task, an inactive pool releases.
        if (pendingTask != null) {
            assert active;
            owner.schedule();
            if (nokeep) {
                return;
            }
        }
        if (!active) {
            owner.release();
        }
    }
    
    private void abortQuietly() {
        boolean nokeep = BlockingTaskQueue.getContext() != null;
        if (owner == null) {
            return;
        }
        // Mirrors finishQuietly, resuming instead of scheduling and acquiring instead of
        // releasing.
        if (pendingTask != null) {
            assert active;
            owner.resume();
            if (nokeep) {
                return;
            }
        }
        if (!active) {
            owner.acquire();
        }
    }

    /**
     * These static entry points give package classes access to the private completion paths.
     */
    static void finish(ThrottledTask task) {
        task.finishQuietly();
    }

    static void abort(ThrottledTask task) {
        task.abortQuietly();
    }
}
