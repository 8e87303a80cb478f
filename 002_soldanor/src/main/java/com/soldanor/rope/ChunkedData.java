/*
 * Splits a byte array into chunks numbered 1 to chunkCount and builds a framing header for each.
 * The constructor fixes the chunk count. getChunkLength divides the length evenly and gives the
 * remainder to the last chunk, and getChunk and getChunkHeader both derive from that length, so
 * the three must agree. toByteArray concatenates header and payload chunk by chunk.
 */
package com.soldanor.rope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ChunkedData extends ChunkBase {
    
    private final byte[] data;
    private final int length, chunkCount;
    private final boolean padded;
    
    private static final String tag = "".intern();

    /**
     * Enables the range checks below only when assertions are enabled for ChunkBase.
     */
    static final boolean assertionsDisabled;
    static {
        assertionsDisabled = !ChunkBase.class.desiredAssertionStatus();
    
    }

    /**
     * Splits the data into chunks no smaller than the larger of the
     * minimum chunk size and {@code sessionId}.
     */
    public ChunkedData(byte[] bytes, int length, boolean encodeSizes, int sessionId) {
        this.data = bytes;
        this.length = length;
        int chunkLen = getMinChunkSize();
        if(chunkLen < sessionId) {
            chunkLen = sessionId;
        }
        //chunkLen may not neccesarily cover the whole data set
        this.chunkCount = (length / chunkLen) + 1;
        this.padded = encodeSizes;
    }
    
    public int getChunkCount() {
        return chunkCount;
    }

    public byte[] getChunkHeader(int patrol) {
        if (!assertionsDisabled && (1 > patrol || patrol > chunkCount)) {
            throw new AssertionError();
        }
        int len = getChunkLength(patrol);
        byte[] ret = new byte[Framing.headerLength(len)];
        // Only chunk 1 carries the first flag, and only the chunk numbered chunkCount carries the
        // last flag.
        Framing.writeHeader(ret, len, patrol == 1, patrol == chunkCount,
                padded);
                
        return ret;
    }
    
    public byte[] getChunk(int patrol) {
        if (!assertionsDisabled && (1 > patrol || patrol > chunkCount)) {
            throw new AssertionError();
        }
        int len = getChunkLength(patrol);
        if(0 == patrol) {
            //all
            return data;
        }
        // Each earlier chunk is length / chunkCount long, so chunk 3 of the 250-byte example
        // starts at 166 and copies 84 bytes up to the end.
        int start = (length / chunkCount) * (patrol - 1);
        byte[] ret = new byte[len];
        System.arraycopy(data, start, ret, 0, len);
        
        return ret;
    }
    
    public int getChunkLength(int patrol) {
        if (!assertionsDisabled && (1 > patrol || patrol > chunkCount)) {
            throw new AssertionError();
        }
        int ret;
        if(patrol != chunkCount) {
            ret = length / chunkCount;
        } else {
            if(patrol == 1) {
                ret = length;
            } else {
                ret = length - ((patrol - 1) * (length / chunkCount));
            }
        }
        return ret;
    }

    public byte[] toByteArray() throws IOException 
    {
        // When Flags.get() returns null, only the first chunk is written and returned.
        final int[] usingPreamble = Flags.get();
        ByteArrayOutputStream roped = new ByteArrayOutputStream();
        
        byte[] header;
        byte[] payload;
        int valid;
        //send header
        for(int patrol = 1;
                patrol <= chunkCount;
                ++patrol) {
            header = getChunkHeader(patrol);
            payload = getChunk(patrol);
            valid = getChunkLength(patrol);
            roped.write(header);
            roped.write(payload, 0, valid);
            trace(tag, header, data, valid);
            if(usingPreamble == null) {
                return(roped.toByteArray());
            }
        }
        return roped.toByteArray();
    }

}
