/*
 * Wraps a lock-free ConcurrentLinkedQueue with an AtomicInteger so that size is a constant-time
 * read rather than a traversal.
 */
package com.soldanor.threading.scheduler;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

final class CountedQueue<T> {
    
    private ConcurrentLinkedQueue<T> queue;
    private final AtomicInteger count;
    
    private CountedQueue() {
        queue = new ConcurrentLinkedQueue<>();
        count = new AtomicInteger(0);
    }
    
    public void enqueue(T obj) {
        // The count rises before the element is added, so size can briefly exceed what dequeue can
        // see.
        count.incrementAndGet();
        queue.add(obj);
    }
    
    public T peek() {
        return queue.peek();
    }
    
    public boolean isEmpty() {
        return queue.isEmpty();
    }
    
    public T dequeue() {
        T obj = queue.poll();
        // poll returns null on an empty queue, and the count is then left unchanged.
        if (obj != null) {
            count.decrementAndGet();
        }
        return obj;
    }
    
    public int size() {
        return count.get();
    }
}
