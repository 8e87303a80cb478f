package com.soldanor.dispatch;

import com.soldanor.codec.ListNode;
import com.soldanor.push.Packet;

/**
 * A packet of an event buffer, with when it was added.
 */
final class TimestampedEvent extends ListNode {

    final Packet event;
    final long timestamp = System.currentTimeMillis();

    TimestampedEvent(Packet event) {
        this.event = event;
    }
}
