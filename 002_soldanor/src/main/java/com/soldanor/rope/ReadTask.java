/*
 * A codec whose flushed bytes are encoded by a CacheWriter. The transport is passed on as a
 * Connection, together with the listener and handler.
 */
package com.soldanor.rope;

import com.soldanor.net.channel.Connection;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Transport;

class ReadTask extends BaseCodec {
    /**
     * Does the actual chunk encoding for every flush of this task.
     */
    final CacheWriter writer;

    
    ReadTask(CacheWriter writer, Transport channel, boolean reusable,
            long group) {
        super(channel, reusable, group);
        this.writer = writer;
    }

    
    @Override
    protected boolean encodeChunks(byte[] array, int offset, int length
            , Channel l, Handler handler) {
        // The cast below needs the transport to be a Connection; this assertion states that
        // requirement.
        assert channel instanceof Connection;
        return writer.encodeChunks(array, offset, length
                , (Connection) channel, l, handler);
    }    
}
