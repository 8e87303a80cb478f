/*
 * Holds one named tally: pending can be bumped atomically without locking, while total and count
 * are plain fields.
 */
package com.soldanor.codec;

import java.util.concurrent.atomic.AtomicInteger;

class Counter
{
    public AtomicInteger  pending = new AtomicInteger(0);
    public long           total = 0;
    public int            count = 0;

    public String         name;
}
