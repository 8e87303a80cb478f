/*
 * Declares a connection transport: an id, sending and flushing packets, activity times and delay
 * arithmetic, pausing and scheduling, flag and capability tests, failure reporting, matching
 * stream handlers, and accepting a socket.
 */
package com.soldanor.push.connection;

import com.soldanor.push.Attachment;
import com.soldanor.push.Options;
import com.soldanor.push.Packet;
import com.soldanor.push.QueueNode;
import com.soldanor.reflect.ProcessingException;

import java.io.IOException;
import java.net.Socket;

public interface Transport {

    Integer getId();

    /**
     * send, flush, pause and scheduleAt declare QueueNode as a checked exception, so callers must
     * catch or rethrow it.
     */
    void send(Packet paramPacket) throws QueueNode;

    void flush() throws QueueNode;

    long getLastActivity();

    long computeDelay(long paramLong);

    long adjust(long l);

    long getCount();

    long extend(long l);

    void pause() throws QueueNode;

    void scheduleAt(long paramLong) throws QueueNode;

    boolean supports(int paramInt);

    boolean isClosing();

    boolean hasFlag(int paramInt);

    void reset();

    void setDeadline(long paramLong);

    void stopAll();

    boolean isBusy();

    void onListener(Options paramOptions);

    void attach(Attachment paramAttachment);

    void fail(Throwable paramThrowable);

    void notifyFailure(ProcessingException paramProcessingException);

    void ioFailed(IOException paramIOException);

    boolean matches(StreamHandler paramStreamHandler);

    boolean accepts(StreamHandler paramStreamHandler);

    boolean isOpen();

    boolean accept(Socket socket);

}
