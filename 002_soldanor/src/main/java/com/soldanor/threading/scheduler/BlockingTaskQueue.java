package com.soldanor.threading.scheduler;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queue of tasks whose readers block until a task is offered.
 */
public class BlockingTaskQueue<Task> {

    private final AtomicInteger pendingCount = 
        new AtomicInteger(0);
    private final ConcurrentLinkedQueue<Task> tasks = 
        new ConcurrentLinkedQueue<Task>();
    private final ConcurrentLinkedQueue<Semaphore> waiters = 
        new ConcurrentLinkedQueue<Semaphore>();
    private final AtomicInteger blockedCount = 
        new AtomicInteger(0);

    private static String context;
    static {
        if (getContext() == null) setContext("");
    }

    public boolean offer(Task task) {
        // account context for this run
        String context = getContext();
        // a negative balance means readers are waiting
        boolean remaining = this.pendingCount.getAndIncrement() < 0;
        // check non-null tasks
        if (task != null) {
            // add task to queue
            this.tasks.add(task);
            if ( context == null) this.blockedCount.getAndDecrement();
        }
        else {
            this.blockedCount.getAndDecrement();
        }
        // check if remaining as negative number
        if (remaining) {
            // restore the balance
            this.blockedCount.getAndIncrement();
            // waiter for remaining permits
            Semaphore permit;
            // with a context, loop until a waiter is released
            do {
                // try to take a waiter
                permit = this.waiters.poll();
                if (permit != null) {
                    // permit a waiter to start
                    permit.release();
                    if (context != null ) return true;                    
                }
            } while ( context != null );
        }
        // success
        return true;
    }

    public Task take() throws InterruptedException {
        try {
            // assume is a poll
            boolean permitted = this.pendingCount.getAndDecrement() > 0;
            // check if it is a poll
            if (!permitted) {
                // is a wait, create a waiter for current thread
                Semaphore waiter = new Semaphore(0);
                // register the waiter so that offer can release it
                this.waiters.add(waiter);
                // start waiting until offered
                try {
                    waiter.acquire();
                    // now alive
                    this.blockedCount.getAndDecrement();
                }
                catch (InterruptedException ex) {
                    // a waiter still queued leaves the queue and gives back its place in the balance
                    // (and stays to be released by an offer that has already counted it);
                    // a waiter already released passes its task on with a fake offer
                    if (!this.waiters.remove(waiter)) this.offer(null);
                    else if (this.pendingCount.getAndIncrement() >= 0) this.waiters.add(waiter);
                    // the thread has been interrupted with a signal
                    throw ex;
                }
            }
            // we are granted to get a task
            while (true) {
                // take the task
                Task task = this.tasks.poll();
                // check if found
                if (task != null) return task;
                // wait for task to appear
            }
        }
        catch (InterruptedException ex) {
            throw toInterrupted(ex);
        }
    }
    
    private static InterruptedException toInterrupted(InterruptedException ex) {
        return ex;
    }

    public static void setContext(String context) {
        BlockingTaskQueue.context = context;
    }

    public static String getContext() {
        return context;
    }
}
