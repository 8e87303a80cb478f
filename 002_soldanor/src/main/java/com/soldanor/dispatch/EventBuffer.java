/*
 * Buffers packets in an intrusive list of timestamped nodes, with a head cursor marking the next
 * packet to deliver. consumedBytes sums the lengths of the packets the head has moved past, while
 * totalBytes sums the sizes of every stored packet. Callers append packets, may merge the head
 * packet into a separate current packet, then advance the head with removeHead or rewind it with
 * seekTo. Evict trims the oldest nodes under retention limits, and recycle keeps one spare packet
 * for obtainEvent to reuse.
 */
package com.soldanor.dispatch;

import com.soldanor.net.channel.ClientConfig;
import com.soldanor.init.Config;
import com.soldanor.push.Packet;
import com.soldanor.server.delivery.PacketPool;
import com.soldanor.codec.IntrusiveList;

public class EventBuffer {

   /**
    * Read once from configuration in the static block; a negative retention value means the
    * setting is absent.
    */
   private static final long minRetention;
   private static final long maxRetention;
   private static final long batchSize;
   private static final long timeoutMillis;

   private static final boolean recycleEvents;
   
   /**
    * At most one current packet at a time, since setCurrentEvent asserts the slot is empty.
    */
   private Packet currentEvent = null;
   private TimestampedEvent head = null;
   private IntrusiveList nodes = new IntrusiveList();
   private long timestamp;
   /**
    * Counts getLength of consumed packets, a different measure from the getSize values summed in
    * totalBytes.
    */
   private long consumedBytes = 0L;
   private long totalBytes = 0L;
   private Packet spareEvent = null;

   public Packet obtainEvent(long startSeq, long endSeq, PacketPool pool) {
      // Reuses the spare packet held by recycle and resets it to the new range, falling back to
      // the pool only when no spare is held.
      if (this.spareEvent != null) {
         this.spareEvent.reset(startSeq, endSeq);
         Packet rv = this.spareEvent;
         this.spareEvent = null;
         return rv;
      }

      Packet rv = pool.obtain();
      rv.setRange(startSeq, endSeq);
      return rv;
   }

   public void append(Packet packet) {
      TimestampedEvent ev = new TimestampedEvent(packet);
      this.nodes.add(ev);
      if (this.head == null) {
         this.head = ev;
      }
      this.totalBytes += packet.getSize();
      if (!recycleEvents) {
         packet.compact();
      }
   }

   public void setCurrentEvent(Packet packet) {
      assert this.currentEvent == null;
      this.currentEvent = packet;
   }

   /**
    * Folds the head packet into the current packet; the timestamp is refreshed only when something
    * is buffered, so an empty buffer keeps its last time.
    */
   public void flushCurrent(long time) {
      if (this.currentEvent != null) {
         Packet it = this.headEvent();
         if (it != null) {
            this.currentEvent.mergeFrom(it);
         }

         if (!recycleEvents) {
            this.currentEvent.compact();
         }
      }

      if (this.currentOrHead() != null) {
         this.timestamp = time;
      }

   }

   public void removeHead() {
      this.releaseCurrent();
      if (this.head != null) {
         assert !this.nodes.isEmpty();

         this.consumedBytes += this.head.event.getLength();
         // Moves the cursor one node through prevNode, the opposite direction from the nextNode
         // walk that seekTo uses toward the list's first node.
         this.head = (TimestampedEvent)this.head.prevNode();
      }

   }

   public void releaseCurrent() {
      if (this.currentEvent != null) {
         this.recycle(this.currentEvent);
         this.currentEvent = null;
      }

   }

   public Packet headEvent() {
      return this.head == null ? null : this.head.event;
   }

   public Packet currentOrHead() {
      return this.currentEvent != null ? this.currentEvent : this.headEvent();
   }

   /**
    * Rewinds the head toward the first node until consumedBytes is at most goalSize. For example,
    * with consumedBytes 300, goal 150 and the next two nodes of lengths 100 and 80, the size goes
    * from 300 to 200 to 120, and the head lands on the second node. Returns false if the first
    * node is reached still above the goal, leaving the head unchanged.
    */
   public boolean seekTo(long goalSize) {
      TimestampedEvent dummy = null;
      if (this.head == null) {
         // a temporary placeholder lets the walk start from an empty head
         dummy = new TimestampedEvent(null);
         this.nodes.add(dummy);
         this.head = dummy;
      }

      try {
         TimestampedEvent it = this.head;
         long size = this.consumedBytes;

         while (true) {
            if (size <= goalSize) {
               this.head = it;
               this.consumedBytes = size;
               return true;
            }

            if (it == this.nodes.first()) {
               return false;
            }

            it = (TimestampedEvent)it.nextNode();
            size -= it.event.getLength();
            assert size >= 0L;
         }
      } finally {
         // The placeholder is always removed, and the head is cleared if it still points at it, so
         // no node with a null packet survives the call.
         if (dummy != null) {
            this.nodes.remove(dummy);
            if (this.head == dummy) {
               this.head = null;
            }
         }

      }
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   public long getConsumedBytes() {
      return this.consumedBytes;
   }

   public void evict(boolean hint, BufferPolicy policy) {
      boolean tr = TraceFlags.getFlags() != null;
      long limit;
      // Picks the byte limit: zero when hint is false; maxRetention for a strict policy, or
      // unlimited when that is negative; otherwise minRetention, or the policy's own max size when
      // minRetention is negative.
      choose: {
         if (!hint) {
            limit = 0L;
            if (!tr) {
               break choose;
            }
         }

         if (policy.isStrict()) {
            limit = maxRetention >= 0L ? maxRetention : Long.MAX_VALUE;
            if (!tr) {
               break choose;
            }
         }

         limit = minRetention >= 0L && !tr ? minRetention : policy.getMaxSize();
      }

      long minTime = System.currentTimeMillis() - timeoutMillis;
      // A strict policy that is already over its limit evicts down to zero. For example, a limit
      // of 1000 with 1500 bytes held removes everything older than the head, whatever its age.
      if (policy.isStrict() && this.totalBytes > limit) {
         limit = 0L;
      }

      while(!this.nodes.isEmpty()) {
         TimestampedEvent it = (TimestampedEvent)this.nodes.first();
         // Eviction stops at the head so undelivered packets stay buffered, or once the size is
         // within the limit and the oldest node is younger than the timeout.
         if (it == this.head && !tr || this.totalBytes <= limit && it.timestamp > minTime) {
            return;
         }

         this.nodes.pollFirst();
         this.totalBytes -= it.event.getSize();
         this.recycle(it.event);
         if (this.nodes.isEmpty()) {
            assert this.totalBytes == 0L;
         } else {
            assert this.totalBytes >= 0L;
         }

         if (tr) {
            return;
         }
      }

   }

   /**
    * Keeps at most one spare, preferring the packet with the higher getOrder. The kept packet is
    * retained, and a replaced spare or a rejected packet is released.
    */
   public void recycle(Packet packet) {
      boolean tr = TraceFlags.getFlags() != null;
      if (recycleEvents) {
         if (this.spareEvent == null) {
            packet.retain();
            this.spareEvent = packet;
            if (!tr) {
               return;
            }
         }

         if (packet.getOrder() > this.spareEvent.getOrder()) {
            this.spareEvent.release();
            packet.retain();
            this.spareEvent = packet;
            if (!tr) {
               return;
            }
         }

         packet.release();
         if (!tr) {
            return;
         }
      }

      packet.release();
   }

   /**
    * Releases the spare, the current packet and every buffered packet, then zeroes totalBytes;
    * consumedBytes is left as it was.
    */
   public void clear() {
      boolean tr = TraceFlags.getFlags() != null;
      if (this.spareEvent != null) {
         this.spareEvent.release();
         this.spareEvent = null;
      }

      if (this.currentEvent != null) {
         this.currentEvent.release();
         this.currentEvent = null;
      }

      this.head = null;

      while(!this.nodes.isEmpty()) {
         ((TimestampedEvent)this.nodes.pollFirst()).event.release();
         if (tr) {
            break;
         }
      }

      this.totalBytes = 0L;
   }

   static {
      // decodes the setting keys, packed as length-prefixed parts of two strings
      String[] keys = new String[4];
      // Splits each of two packed strings into parts whose lengths come from a leading char,
      // XORing every char with a cycling mask and a per-string salt, which fills the four setting
      // keys in order.
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char partLength = '\u0013';
      int pos = -1;
      int salt = 117;
      boolean secondPart = false;
      while (true) {
         pos++;
         char[] chars = packed.substring(pos, pos + partLength).toCharArray();
         int i = 0;
         do {
            int mask;
            switch (i % 7) {
            case 0:
               mask = 69;
               break;
            case 1:
               mask = 57;
               break;
            case 2:
               mask = 58;
               break;
            case 3:
               mask = 20;
               break;
            case 4:
               mask = 21;
               break;
            case 5:
               mask = 99;
               break;
            default:
               mask = 110;
               break;
            }
            chars[i] = (char) (chars[i] ^ (salt ^ mask));
            i++;
         } while (i < chars.length);
         keys[count++] = new String(chars).intern();
         pos += partLength;
         if (pos < packedLength) {
            partLength = packed.charAt(pos);
            continue;
         }
         if (secondPart) {
            break;
         }
         packed = "";
         packedLength = packed.length();
         partLength = '\u0013';
         pos = -1;
         salt = 71;
         secondPart = true;
      }
      minRetention = Config.getLong(keys[0], -1L);
      maxRetention = Config.getLong(keys[3], -1L);
      batchSize = Config.getInt(keys[1], 0);
      // The timeout falls back to the batch-size setting when its own key is absent.
      timeoutMillis = Config.getLong(keys[2], batchSize);
      recycleEvents = ClientConfig.defaults.recycleEvents;
   }
}
