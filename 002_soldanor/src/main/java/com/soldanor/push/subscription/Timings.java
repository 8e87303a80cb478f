package com.soldanor.push.subscription;

/**
 * When an item was last sent, received and acknowledged.
 */
public class Timings {

    public final long sentAt;
    public final long receivedAt;
    public final long acknowledgedAt;

    public Timings(long sentAt, long receivedAt, long acknowledgedAt) {
        this.sentAt = sentAt;
        this.receivedAt = receivedAt;
        this.acknowledgedAt = acknowledgedAt;
    }
}
