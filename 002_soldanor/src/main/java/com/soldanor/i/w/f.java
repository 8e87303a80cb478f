package com.soldanor.i.w;

//==================================================
// event stamped with its creation time
//==================================================
class f extends com.soldanor.u.e.r {
 //==================================================
 public final com.soldanor.i.e r;
 public final long s;


 //==================================================
 // constructor
 public f(com.soldanor.i.e event) {
     this.r = event;
     this.s = System.currentTimeMillis();
 }
}
