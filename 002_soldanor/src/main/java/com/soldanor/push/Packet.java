package com.soldanor.push;

import com.soldanor.codec.ByteWriter;

/**
 * A block of encoded lines ready for a client.
 */
public interface Packet {

    ByteWriter getData();

    /** Sets the range of event sequence numbers the packet holds. */
    void setRange(long startSeq, long endSeq);

    /** Empties a packet taken for reuse and sets its range. */
    void reset(long startSeq, long endSeq);

    /** The bytes the packet takes in memory. */
    long getSize();

    /** The bytes of its data. */
    long getLength();

    /** The size class of its buffer: a higher order holds more. */
    int getOrder();

    /** Appends the data of another packet. */
    void mergeFrom(Packet other);

    /** Frees the room its buffer does not use. */
    void compact();

    void retain();

    /** Gives the packet back to its pool once no one holds it. */
    void release();
}
