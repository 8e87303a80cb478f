package com.soldanor.i.w;

import java.util.concurrent.locks.ReentrantReadWriteLock;

//==================================================
// guard based on a fair read-write lock
//==================================================
class f_ extends fp {
 //--------------------------------------------------
 private final ReentrantReadWriteLock X = new ReentrantReadWriteLock(true);


 //--------------------------------------------------
 final fb G;



 //--------------------------------------------------
 private f_(fb owner) {
     super(owner, null);
     this.G = owner;
 }


 //--------------------------------------------------
 @Override
 protected void J() {
     this.X.readLock().lock();
 }


 //--------------------------------------------------
 @Override
 protected void o() {
     this.X.readLock().unlock();
 }

 //--------------------------------------------------
 @Override
 protected boolean l() {
     return this.X.writeLock().tryLock();
 }


 //--------------------------------------------------
 @Override
 protected void M() {
     this.X.writeLock().unlock();
 }


 //--------------------------------------------------
 f_(fb owner, kt marker) {
     this(owner);
 }
}
