package com.soldanor.i.w;

import com.soldanor.dispatch.LockedTaskQueue;
import com.soldanor.dispatch.ServerContext;

import java.util.concurrent.locks.ReentrantReadWriteLock;

//==================================================
// guard based on a fair read-write lock
//==================================================
class f_ extends LockedTaskQueue {
 //--------------------------------------------------
 private final ReentrantReadWriteLock X = new ReentrantReadWriteLock(true);


 //--------------------------------------------------
 final ServerContext G;



 //--------------------------------------------------
 private f_(ServerContext owner) {
     super(owner);
     this.G = owner;
 }


 //--------------------------------------------------
 @Override
 protected void lock2() {
     this.X.readLock().lock();
 }


 //--------------------------------------------------
 @Override
 protected void releaseLock() {
     this.X.readLock().unlock();
 }

 //--------------------------------------------------
 @Override
 protected boolean tryLock2() {
     return this.X.writeLock().tryLock();
 }


 //--------------------------------------------------
 @Override
 protected void unlock2() {
     this.X.writeLock().unlock();
 }


 //--------------------------------------------------
 f_(ServerContext owner, kt marker) {
     this(owner);
 }
}
