/*
 * Collects outgoing content in the inherited session buffer and turns it into framed byte arrays.
 * createReader gives callers an ASCII or UTF-8 writer over that buffer, and readBytes later takes
 * the buffer and puts one header in front of it. encodeChunks splits a byte array with ChunkedData
 * and pushes the pieces through a Connection. The close flag ties getBuffer, hasMore, clearBuffer
 * and close together, and after markFinished every getBuffer call returns a shared empty stream.
 */
package com.soldanor.rope;

import com.soldanor.client.ContentWriter;
import com.soldanor.client.encoding.EncodingInfo;
import com.soldanor.client.encoding.EncodingOptions;
import com.soldanor.client.protocol.SessionException;
import com.soldanor.client.protocol.SessionParams;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.Connection;
import com.soldanor.net.channel.Session;
import com.soldanor.codec.ReusableByteStream;
import com.soldanor.session2.Content;
import com.soldanor.session2.Decoders;
import com.soldanor.session2.EncodedWriter;
import com.soldanor.session2.Encoders;
import com.soldanor.session2.StreamSession;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CacheWriter extends StreamSession{
    
    private static final String tag = "".intern();

    /**
     * close turns true whenever getBuffer hands out the live buffer and is reset by clearBuffer
     * and close, so hasMore reports true only until the next buffer request; finished is set by
     * markFinished and nothing here clears it.
     */
    private boolean close,finished;
    
    /**
     * Stays -1 until createEncoder or createDecoder stores the value returned by Encoders.init or
     * Decoders.init.
     */
    private long pos = -1;
    /**
     * Header length of the most recent non-empty readBytes result; an empty read leaves the
     * earlier value in place.
     */
    private int headerLen;

    private static final ByteArrayOutputStream EMPTY = new EmptyOutputStream();

    @Override
    public boolean hasMore() 
    {
        return !close;
    }

    @Override
    public boolean isAvailable() 
    {
        return false;
    }

    @Override
    public long getPosition() 
    {
        return pos;
    }

    @Override
    public void reset() 
    {
    }

    @Override
    public boolean canWrite() 
    {
        return false;
    }

    @Override
    public void clearBuffer() 
    {
        close = false;
        super.clearBuffer();
    }

    @Override
    public void close() 
    {
        close = false;
        super.close();
    }

    /**
     * Marks the writer as finished; from then on the buffer
     * requests get the shared empty stream.
     */
    public void markFinished() 
    {
        finished = true;
    }

    public boolean isFinished()
    {
        return finished;
    }
    /**
     * Returns the session buffer until the writer is finished,
     * afterwards the shared empty stream.
     */
    @Override
    public ByteArrayOutputStream getBuffer() 
    {
        if (!finished) {
            close = true;
            return super.getBuffer();
        }

        return EMPTY;
    }

    /**
     * Goes through getBuffer, so it also sets close, and after markFinished the writer targets the
     * shared empty stream instead of the session buffer.
     */
    public EncodedWriter getUtf8Writer() {
        return new EncodedWriter(getBuffer(), StandardCharsets.UTF_8);
    }

    @Override
    public ContentWriter createReader(Content what, Session con, EncodingInfo ciEncoding) {
        ensureBuffer(100);
        Charset charset = ciEncoding.getCharset();
        // Charsets are matched by reference against the StandardCharsets constants; ASCII gets the
        // inherited stream from getInputStream and UTF-8 gets an EncodedWriter.
        if(charset == StandardCharsets.US_ASCII) {
            return getInputStream();
        } else if(charset == StandardCharsets.UTF_8) {
            return getUtf8Writer();
        }
        // Any other charset fails this assertion when assertions are on and yields null otherwise.
        assert false;
        return null;
    }
    
    @Override
    public byte[] readBytes() 
    {
        assert !isClosed();
        assert !isAvailable();

        ReusableByteStream buf = takeBuffer();
        // An empty buffer gives null and leaves headerLen unchanged.
        if (0 != buf.size()) {
            headerLen = Framing.headerLength(buf.size());
            // For a 40-byte buffer the array is headerLength(40) + 40 bytes long, with the header
            // at offset 0 and the content copied right after it.
            byte[] roped = new byte [buf.size() + headerLen];
            // The three true flags sit where ChunkedData passes first, last and padded, so the
            // whole buffer goes out as a single chunk.
            Framing.writeHeader(roped, buf.size(), true, true , true);
            System.arraycopy(buf.getBuffer(), 0, roped, headerLen, buf.size());
            return roped;
        }

        return null;
    }
    
    public int getHeaderLength() {
        return headerLen;
    }
    
    @Override
    public SessionParams createEncoder(Connection con, Content what, EncodingInfo encoding, long timeout) {
        assert !isClosed();
        pos = Encoders.init(what);
        return new ReadTask(this, con, true , timeout);
    }

    @Override
    public SessionParams createDecoder(Connection con, Content what, EncodingInfo encoding, long timeout) {
        assert !isClosed();
        EncodingOptions defsession = createDefault(false , false , encoding);
        pos = Decoders.init(what, con.getContext(), this, defsession);
        return new ReadTask(this, con, true , timeout);
    }

    @Override
    public void sendMessage(SessionParams msg, Content what, boolean textToBinary, EncodingInfo msgEncoding) throws SessionException 
    {
        //charset must be ASCII or UTF-8
        Charset session = msgEncoding.getBodyCharset();
        assert session == StandardCharsets.US_ASCII || session == StandardCharsets.UTF_8;
    }
    
    /**
     * Splits the first len bytes with ChunkedData, using sessionId as a floor for the chunk size
     * and with padded headers. Every chunk but the last goes through writeChunk and the last goes
     * through writeLast, whose result is returned; pool, when given, receives each header length.
     */
    protected boolean encodeChunks(byte[] bytes, int len, int sessionId, Connection ciEnc, Channel async,
            Handler pool) {
        // Only its nullness matters here: a non-null value lets a multi-chunk send skip the
        // open-chunk assertion and lets the loop run past its first chunk.
        final int[] usingPreamble = Flags.get();
        final ChunkedData data = new ChunkedData(bytes, len, true , sessionId);
        
        //send header
        byte[] header;
        int valid;
        byte[] payload;
        int patrol = 1, chunks = data.getChunkCount();
        // True when there is more than one chunk; it also requires the connection to accept chunks
        // and is handed to writeLast.
        boolean preClock = chunks > 1;
        //checks the writer's state against the number of chunks
        checks: {
            if(preClock) {
                boolean accepts = ciEnc.acceptsChunks();
                assert accepts;
                if(usingPreamble != null) {
                    break checks;
                }
            }
            assert !ciEnc.hasOpenChunk();
        }
        // With 3 chunks and a non-null flag, passes 1 and 2 call writeChunk and pass 3 breaks at
        // the check below, leaving chunk 3 in header, payload and valid.
        for(;true; ++patrol) {
            header = data.getChunkHeader(patrol);
            payload = data.getChunk(patrol);
            valid = data.getChunkLength(patrol);
            if(null != pool) {
                pool.add(header.length);
            }
            ChunkBase.trace(tag, header, payload, valid);
            // The last chunk is never written inside the loop; with a single chunk writeChunk is
            // not called at all.
            if(!(patrol < chunks)) {
                break;
            }
            ciEnc.writeChunk(
                    header,
                    header.length,
                    payload,
                    valid,
                    false , false );
            if(usingPreamble == null) {
                break;
            }
        }
        // Sends whichever chunk the loop last prepared.
        return ciEnc.writeLast(
                header,
                header.length,
                payload,
                valid,
                async,
                preClock,
                true );
    }
}
