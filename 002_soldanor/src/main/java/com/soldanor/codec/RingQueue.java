/*
 * FIFO queue on a fixed array ring that spills into a LinkedList once the ring is full. head == -1
 * means empty, and tail == -1 means full. While full, poll refills the slot it frees with the
 * oldest overflow element, so ring-then-overflow order is kept.
 */
package com.soldanor.codec;

import com.soldanor.init.Platform;

import java.util.LinkedList;

public class RingQueue
{
    private final Object[] elements;

    private LinkedList<Object> overflow = null;

    private int  head;

    private int  tail;


    public RingQueue(int size)
    {
        this.elements = new Object[size];
        this.head = -1;
        this.tail = 0;
    }


    public final boolean isEmpty()
    {
        return this.head == -1;
    }

    public void add(Object value)
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        // A full ring sends new values to overflow, which is created on first use.
        if (this.tail == -1)
        {
            if (this.overflow == null)
            {
                this.overflow = new LinkedList<Object>();
            }
            this.overflow.addLast(value);

            if (hooks != null) return;
        }

        this.elements[this.tail] = value;
        if (this.head == -1)
        {
            this.head = this.tail;
        }
         
        this.tail++;
        if (this.tail == this.elements.length)
        {
            this.tail = 0;
        }
        // The tail catching up with head means every slot is used, so tail is parked at -1. For
        // size 2, adding a then b leaves tail -1, and a third add goes to overflow.
        if (this.tail == this.head)
        {
            this.tail = -1;
        }

        return;
    }

    public Object poll()
    {
        Platform[] hooks = ByteCodec.getInitHooks();

        if (this.head == -1) return null;

        Object elm = this.elements[this.head];
        this.elements[this.head] = null;

        // While the ring is full, the freed head slot takes the next overflow element so the ring
        // stays full. Once overflow is drained, tail becomes this slot and the ring can accept
        // adds again.
        if (this.tail == -1)
        {
            refill:
            {
                if (this.overflow == null)
                {
                    this.tail = this.head;
                    if (hooks != null) break refill;
                }
                if (this.overflow.isEmpty())
                {
                    this.tail = this.head;
                    this.overflow = null;
                    if (hooks == null)
                    this.elements[this.head] = this.overflow.removeFirst();
                }
                else
                {
                    this.elements[this.head] = this.overflow.removeFirst();
                }
            }
        }
         
        this.head++;
        if (this.head == this.elements.length)
        {
            this.head = 0;
        }
        // head reaching tail means the last element was taken, so the queue resets to empty with
        // tail at 0. In the size-2 trace the polls return a, b, c, and then the queue reports
        // empty.
        if (this.head == this.tail)
        {
            this.head = -1;
            this.tail = 0;
        }

        return elm;
    }

    public final Object peek()
    {
        return this.head == -1 ? null : this.elements[this.head];
    }
}
