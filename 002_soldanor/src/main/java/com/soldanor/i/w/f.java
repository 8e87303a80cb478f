package com.soldanor.i.w;

//==================================================
// event stamped with its creation time
//==================================================
class f extends com.soldanor.codec.ListNode {
 //==================================================
 public final com.soldanor.push.Packet r;
 public final long s;


 //==================================================
 // constructor
 public f(com.soldanor.push.Packet event) {
     this.r = event;
     this.s = System.currentTimeMillis();
 }
}
