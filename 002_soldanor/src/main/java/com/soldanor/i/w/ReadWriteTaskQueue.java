/*
 * Backs the locking of LockedTaskQueue with one fair ReentrantReadWriteLock. lock2 and releaseLock
 * take and drop the shared read lock, so several holders may overlap. tryLock2 and unlock2 use the
 * exclusive write lock without blocking.
 */
package com.soldanor.i.w;

import com.soldanor.dispatch.LockedTaskQueue;
import com.soldanor.dispatch.ServerContext;

import java.util.concurrent.locks.ReentrantReadWriteLock;

//==================================================
// guard based on a fair read-write lock
//==================================================
class ReadWriteTaskQueue extends LockedTaskQueue {
 //--------------------------------------------------
 private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);


 //--------------------------------------------------
 final ServerContext owner;



 //--------------------------------------------------
 private ReadWriteTaskQueue(ServerContext owner) {
     super(owner);
     this.owner = owner;
 }


 //--------------------------------------------------
 @Override
 protected void lock2() {
     this.lock.readLock().lock();
 }


 //--------------------------------------------------
 @Override
 protected void releaseLock() {
     this.lock.readLock().unlock();
 }

 //--------------------------------------------------
 @Override
 protected boolean tryLock2() {
     // Fails while any read lock is held, including one held by the calling thread. Per the JDK,
     // tryLock takes a free write lock at once even under the fair policy, and unlock2 may be
     // called only after a true result.
     return this.lock.writeLock().tryLock();
 }


 //--------------------------------------------------
 @Override
 protected void unlock2() {
     this.lock.writeLock().unlock();
 }


 //--------------------------------------------------
 ReadWriteTaskQueue(ServerContext owner, ReadWriteTaskQueueMarker marker) {
     // The marker argument is ignored; it only gives package code a route to the private
     // constructor.
     this(owner);
 }
}
