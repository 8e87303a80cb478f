/*
 * Buffers writes into one ByteWriter, created on demand at bufferSize, and counts every written
 * amount. Storage of that writer, flushing, time encoding and end-of-stream detection are left to
 * subclasses. Each write method calls ensureCurrent, appends to the writer and then records the
 * amount in totalBytes and countedBytes. release drops the writer so that the next write starts a
 * fresh one. The counters are never reset in this class.
 */
package com.soldanor.client.protocol;

import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Transport;
import com.soldanor.net.channel.Disposable;
import com.soldanor.reflect.Counts;
import com.soldanor.codec.ByteWriter;
import com.soldanor.codec.NumberSource;

public abstract class CountingChannel extends SessionParams {
    
    protected final int bufferSize;
    private long totalBytes;
    private long countedBytes;
    
    public abstract boolean isOpen();
    
    public CountingChannel(Transport conn, boolean partial, long bufferSize) {
        super(conn, partial);
        // bufferSize arrives as a long and is narrowed to an int through Counts.toInt.
        this.bufferSize = Counts.toInt(bufferSize);
        this.totalBytes = 0L;
        this.countedBytes = 0L;
    }
    
    /**
     * totalBytes grows on every call, but countedBytes grows only when counted is true; the three
     * write methods here all pass true.
     */
    protected final void addCount (int n, boolean counted) {
      this.totalBytes += n;
      if (counted) {
          this.countedBytes += n;
      }
    }
    
    protected abstract ByteWriter getCurrent();
    
    /**
     * @return the bytes in the current write buffer, not flushed yet
     */
    protected final long currentCount() {
        // Returns zero when no writer exists yet or after release.
        return getCurrent() == null ? 0 : getCurrent().getPosition();
    }
    
    protected abstract void setCurrent(ByteWriter wr);
    
    protected void ensureCurrent() {
      if (getCurrent() == null) {
        setCurrent(new ByteWriter(this.bufferSize, true));
      }
    }
    
    @Override
    public final void write(NumberSource ns) {
        ensureCurrent();
        getCurrent().writeNumberSource(ns);
        addCount(ns.length(), true);
    }
 
    @Override
    public final void write(ByteWriter wr) {
        ensureCurrent();
        getCurrent().append(wr);
        addCount(wr.getPosition(), true);
    }
    
    @Override
    public final void write(String s) {
      ensureCurrent();
      getCurrent().writeAscii(s);
      // Counts s.length(), one unit per character written by writeAscii.
      addCount(s.length(), true);
    }
    
    @Override
    public final long getTotalBytes() {
        if (isOpen()) {
            // Checked only with assertions enabled: an open channel must not report end of stream.
            assert !isEndOfStream();
        }
        return Counts.checkedTotal(this.totalBytes);
    }
    
    @Override
    public abstract long getTotal();
    
    @Override
    public final long getCountedBytes() {
        return Counts.checkedCount(this.countedBytes);
    }
    
    @Override
    public abstract boolean flush(boolean complete, Channel con, Disposable owner);
    
    @Override
    public abstract long encodeTime(long millis);
    
    @Override
    public abstract long decodeTime(long encoded);
    
    @Override
    public final boolean isFull() {
        // Always false, so callers never see this channel as full.
        return false;
    }
    
    @Override
    public abstract boolean isEndOfStream();

    @Override
    public void onStart() {
        session.activity().start();
    }
    
    @Override
    public void onResume() {
        session.activity().resume();
    }
    
    @Override
    public void onPause() {
        session.activity().pause();
    }

    @Override
    public void release() {
      if (this.getCurrent() != null) {
        this.getCurrent().release();
        // Clearing the reference lets ensureCurrent build a new writer on the next write.
        this.setCurrent(null);
      }
    }
}
