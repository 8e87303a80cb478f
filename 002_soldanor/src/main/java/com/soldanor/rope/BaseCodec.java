/*
 * Keeps one ByteWriter as the current write buffer, which the superclass reads and replaces
 * through getCurrent and setCurrent. On flush, a non-empty buffer is logged at debug level and
 * then reset or detached, depending on the reusable flag. Its backing array, write position and
 * the transport's configured size then go to the subclass's encodeChunks, along with one shared
 * handler. Whatever encodeChunks returns becomes flush's result. A null or empty buffer skips
 * encoding, completes the listener at once and returns false.
 */
package com.soldanor.rope;

import com.soldanor.client.protocol.CountingChannel;
import com.soldanor.init.LogLevel;
import com.soldanor.net.channel.Disposable;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Transport;
import com.soldanor.reflect.Clock;
import com.soldanor.codec.ByteWriter;
import com.soldanor.reflect.log.Message;

/** Abstract channel that keeps one write buffer and, on flush,
 * hands its content to {@link #encodeChunks}.
 * 
 */
public abstract class BaseCodec extends CountingChannel {
    
    /**
     * Created once per codec and passed to every encodeChunks call, so all flushes share one
     * handler.
     */
    private Handler handler = new DefaultHandler(this);
    
    /**
     * May be null; flush checks for that before touching it.
     */
    private ByteWriter
    writer;
    
    
    
    public BaseCodec(Transport channel
                  , boolean reusable
                  , long group) {
        super(channel, reusable, group);
    }
    
    
    @Override
    protected ByteWriter
    getCurrent
    (
    )
    {
        return writer;
    }
    
    
    @Override
    protected void
    setCurrent
    (
      ByteWriter
      buffer
    )
    {
        writer = buffer;
    }
    
        
    @Override
    public boolean isOpen() {
        return false;
    }
    
    
    @Override
    public boolean isEndOfStream() {
        return false;
    }
    
    
    @Override
    public long getTotal() {
        // The total is the superclass's running count, which addCountFor also feeds.
        return currentCount();
    }
    
        
    @Override
    public boolean flush(boolean close, Channel listener, Disposable disposable) {
        int[] marker = Flags.mark();
        
        // Both a missing buffer and one at position zero fall through to the plain completion path
        // below.
        if (writer != null && writer.getPosition() != 0) {
            // The message is built lazily, so the buffer is only turned into text when debug
            // output is enabled.
            if (Log.isDebugEnabled())
                Log.log(LogLevel.DEBUG
                        ,  tag
                        , (Message) () ->  writer.toString());
            
            // Array and position are taken before the buffer is reset or detached, so the encoder
            // sees exactly the bytes written so far.
            byte[] array = writer.getBuffer();
            int offset = writer.getPosition();
            ByteWriter released = null;
            
            if (!reusable) {
                released = writer;
                writer = null;
                if (marker == null) {
                    writer.reset();
                    released = null;
                }
            } else
                writer.reset();
                
            
            // The transport's configured size is handed on unchanged as encodeChunks' size
            // argument.
            int size = channel.getSettings().size;
            
            assert(disposable == null);
            assert(channel.getOutput().isConnected());
            boolean eos = encodeChunks(array, offset, size, listener, handler);
            // A detached buffer is released only after encoding, because the array being encoded
            // belongs to it.
            if (released != null)
                released.release();
            return eos;
        }
        
        // The listener is optional; with nothing to send it is completed here rather than by the
        // encoder.
        if (listener != null)
            listener.onComplete();
        return false;
    }
    
    
    /**
     * Receives the flushed bytes and the write position; the returned flag is passed back as
     * flush's result.
     */
    protected abstract boolean
    encodeChunks
    (
        byte[] array
      , int offset
      , int size
      , Channel listener
      , Handler handler
    );

    
    @Override
    public long encodeTime(long millis) {
        // Inverse of decodeTime; both defer to Clock.
        return Clock.fromMillis(millis);
    }


    @Override
    public long decodeTime(long encoded) {
        return Clock.toMillis(encoded);
    }
    
    
    /**
     * Used as the log tag in flush and built once in the static block below.
     */
    private static final String
    tag;
    
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // each char is XORed with 52 and a key that repeats every 7 chars
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 112;
                    break;
                case 4:
                    key = 14;
                    break;
                case 5:
                    key = 14;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (52 ^ key));
            index++;
        } while (index < chars.length);
        tag = new String(chars).intern();
    }
    
    /**
     * Package-level access to this codec's addCount.
     */
    static
    void
    addCountFor
    (
      BaseCodec
      codec,
      int
      value,
      boolean
      flag
    )
    {
      codec.addCount(value, flag);
    }
}
