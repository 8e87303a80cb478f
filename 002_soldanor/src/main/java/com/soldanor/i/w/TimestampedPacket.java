package com.soldanor.i.w;

//==================================================
// event stamped with its creation time
//==================================================
class TimestampedPacket extends com.soldanor.codec.ListNode {
 //==================================================
 public final com.soldanor.push.Packet event;
 public final long timestamp;


 //==================================================
 // constructor
 public TimestampedPacket(com.soldanor.push.Packet event) {
     this.event = event;
     this.timestamp = System.currentTimeMillis();
 }
}
