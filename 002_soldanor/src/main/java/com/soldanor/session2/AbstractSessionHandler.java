/*
 * Handles a bind request for a protocol session. parseResponse loads any request payload into the
 * session state and hands decoding to ResponseDecoder. handleRequest wraps that call and turns
 * each failure kind into flags, a ChannelError or a broken status. Its finally block reports
 * protocol problems and, unless a ProtocolException arrived while mode is nonzero, fences and
 * calls the failure handler for a broken state, then runs pending work when allowed. The texts for
 * logs and fences come from a three-entry table that the static initializer fills once and
 * decodeString decodes lazily, caching each result.
 */
package com.soldanor.session2;

import com.soldanor.dispatch2.Bound;
import com.soldanor.dispatch2.EntryPoint;
import com.soldanor.dispatch2.AsyncExecutor;
import com.soldanor.dispatch2.Outcome;
import com.soldanor.dispatch2.RequestHandler;
import com.soldanor.dispatch2.fence.NeedActionFence;
import com.soldanor.init.LogLevel;
import com.soldanor.net.channel.ChannelError;
import com.soldanor.net.channel.ChannelException;
import com.soldanor.reflect.CleanupRef;
import com.soldanor.reflect.ReflectException;
import com.soldanor.session2.StreamException;
import com.soldanor.reflect.logging.LogHelper;
import com.soldanor.transport.chunked.BindRequest;

import java.io.IOException;

/**
 * Holds the ProtocolClient it serves; subclasses inherit handleRequest, which is the entry point,
 * and parseResponse, which does the decoding inside it.
 */
abstract class AbstractSessionHandler extends RequestHandler {

    // unpacks the encoded string table: chunks of characters, each followed by the length of the next one
    static {
        // The table has three slots and count indexes into it, so a fourth chunk would throw
        // ArrayIndexOutOfBoundsException.
        String[] strings = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk has a fixed length of 23; each later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 23;
        // Starting at -1 and incrementing at the top of the loop means the first chunk starts at
        // 0, and each later chunk starts just past its length character: after the first chunk
        // offset becomes 23, the length is read at 23, and the next pass starts the chunk at 24.
        int offset = -1;
        while (true) {
            offset++;
            char[] chunk = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, and each
                // character is XORed with 119 XOR that mask, so equal characters at different
                // positions come out differently.
                switch (pos % 7) {
                case 0: mask = 33; break;
                case 1: mask = 16; break;
                case 2: mask = 73; break;
                case 3: mask = 76; break;
                case 4: mask = 56; break;
                case 5: mask = 4; break;
                default: mask = 61; break;
                }
                chunk[pos] ^= (119 ^ mask);
                pos++;
            } while (pos < chunk.length);
            // Interning lets equal decoded texts share one instance; count advances to the next
            // slot.
            strings[count++] = new String(chunk).intern();
            // The loop ends once the offset reaches the end of the packed text; otherwise the
            // character at the new offset gives the next chunk length.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        // These static finals are assigned here even though they are declared further down, which
        // Java allows for plain assignments in a static initializer.
        encodedStrings = strings;
        // The cache matches the table in size; a null entry means that index has not yet been
        // decoded.
        decodedStrings = new String[3];
    }
    
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    /**
     * Its state supplies the status, queue, name and payload target used by both methods below.
     */
    final ProtocolClient session;

    AbstractSessionHandler(ProtocolClient session) {
        this.session = session;
    }

    /**
     * Always returns null or throws. A ProtocolException is rethrown after the finally block runs.
     * IOException, ReflectException, SessionClosedException and other unchecked throwables are
     * absorbed and instead steer the cleanup in the finally block.
     */
    public @EntryPoint Outcome handleRequest(BindRequest request, AsyncExecutor exec) throws ProtocolException, StreamException {
        // Read before parsing; it decides whether cleanup still runs after a ProtocolException,
        // and whether pending work runs when the status is broken.
        int mode = StreamSession.getMode();

        boolean networkErrorFlag = false;
        boolean noDataFlag = false;
        ChannelError networkErrorData = null;
        ProtocolException protocolIssue = null;
        boolean completed = false;
        try {
            // The decoder is expected to return null here; a non-null outcome is only caught by
            // the assertion.
            Outcome require = parseResponse(request, exec);
            assert require == null;
            completed = true;
        } catch (ProtocolException e) {
            // A ProtocolException is expected to leave the status unbroken.
            assert !session.getState().getStatus().isBroken();
            protocolIssue = e;
            // The finally block still runs before this propagates, and with mode nonzero it does
            // no more than report the problem.
            throw e;
        } catch (IOException e) {
            networkErrorFlag = true;
            // The IOException is converted into a ChannelError so the failure handler can receive
            // it together with networkErrorFlag.
            networkErrorData = ChannelException.errorOf(e); 
        } catch (ReflectException e) {
            // This path relies on the status having been marked broken before the exception was
            // thrown; nothing is set here.
            assert session.getState().getStatus().isBroken();
        } catch (SessionClosedException e) {
            // SessionClosedException only sets noDataFlag, which the failure handler receives.
            noDataFlag = true;
        } catch (RuntimeException | Error e) {
            // Any other unchecked throwable, Errors included, is not rethrown; marking the status
            // broken sends the finally block down the broken-state path.
            session.getState().getStatus().setBroken(true);
        } finally {
            // cleanup after the bind attempt, whatever its outcome
            if (protocolIssue != null) {
                ProtocolClient.reportProblem(session, protocolIssue.getReport());
            }

            // Cleanup runs when no ProtocolException occurred, or always when mode is 0.
            if (protocolIssue == null || mode == 0) {
                // The error gathered from the executor is passed to the failure handler and must
                // be null for the pending path.
                Throwable subsequentError = collectError(exec);
                boolean pending = true;

                if (session.getState().getStatus().isBroken()) {
                    // The fence is queued on the current queue entry, and its text depends on
                    // whether parseResponse finished normally.
                    exec.executeQuad(new NeedActionFence(session.getState().getQueue().current(), false, CleanupRef.DEFAULT,
                            completed ? decodeString(-25121, 23854) : decodeString(-25124, 21939)));

                    try {
                        // The three failure inputs gathered above are handed over here; the
                        // handler's outcome is expected to be null.
                        Outcome additional = ProtocolClient.failureHandler(session).onBindFailure(networkErrorFlag, noDataFlag, networkErrorData, subsequentError, exec);
                        assert additional == null;
                    } catch (StreamException e) {
                        // a failure while handling the broken state is not propagated
                    }
                    // For a broken status, pending work still runs only in mode 0; for example,
                    // mode 1 with a broken status skips runPending.
                    pending = mode == 0;
                }

                if (pending) {
                    // The assertion states that the pending path expects no collected error and
                    // neither failure flag set.
                    assert subsequentError == null && !networkErrorFlag && !noDataFlag;
                    ProtocolClient.runPending(session);
                }
            }
        }

        // The result is always null; outcomes travel through the executor and session state
        // instead.
        return null;
    }
    
    /**
     * Loads the payload carried by the request, if any, then decodes the response.
     */
    @Bound
    Outcome parseResponse(BindRequest request, AsyncExecutor exec) throws ReflectException, IOException, ProtocolException, SessionClosedException, StreamException {
        // A null payload skips the load, so the state keeps its current contents.
        byte[] msg = request.getPayload();
        if (msg != null) {
            // The payload is logged at debug level with the state's name before it is loaded.
            LogHelper.log(ProtocolClient.logger(), LogLevel.DEBUG, decodeString(-25122, -13557), session.getState().getName());
            session.getState().load(msg);
        }

        // Called after any payload load and before decoding.
        ProtocolClient.prepare();
        
        // The decoder receives the state after any payload has been loaded into it.
        return ResponseDecoder.INSTANCE.decode(session.getState(), request, exec);
    }

    /**
     * Returns its argument as is.
     */
    private static Exception unwrap(Exception t) {
        return t;
    }

    /**
     * The caller's index is XORed with 0xffff9dde and masked to 16 bits: -25122 gives 0, -25121
     * gives 1 and -25124 gives 2, which fit the three-slot tables. The salt supplies two starting
     * key bytes.
     */
    private static String decodeString(int index, int salt) {
        index = (index ^ 0xffff9dde) & 0xffff;
        // The first call for an index decodes and caches; later calls return the cached instance.
        if (decodedStrings[index] == null) {
            char[] buf = encodedStrings[index].toCharArray();
            int key = 0;
            // The low byte of the first character selects one of 256 key values from this table;
            // any byte not listed falls to the default.
            switch(buf[0] & 0xff) {
            case 0x00: key = 17; break;
            case 0x01: key = 229; break;
            case 0x02: key = 200; break;
            case 0x03: key = 198; break;
            case 0x04: key = 106; break;
            case 0x05: key = 226; break;
            case 0x06: key = 199; break;
            case 0x07: key = 142; break;
            case 0x08: key = 239; break;
            case 0x09: key = 129; break;
            case 0x0a: key = 61; break;
            case 0x0b: key = 76; break;
            case 0x0c: key = 177; break;
            case 0x0d: key = 228; break;
            case 0x0e: key = 71; break;
            case 0x0f: key = 194; break;
            case 0x10: key = 166; break;
            case 0x11: key = 167; break;
            case 0x12: key = 164; break;
            case 0x13: key = 182; break;
            case 0x14: key = 247; break;
            case 0x15: key = 253; break;
            case 0x16: key = 68; break;
            case 0x17: key = 14; break;
            case 0x18: key = 100; break;
            case 0x19: key = 209; break;
            case 0x1a: key = 233; break;
            case 0x1b: key = 30; break;
            case 0x1c: key = 60; break;
            case 0x1d: key = 141; break;
            case 0x1e: key = 23; break;
            case 0x1f: key = 96; break;
            case 0x20: key = 101; break;
            case 0x21: key = 254; break;
            case 0x22: key = 69; break;
            case 0x23: key = 161; break;
            case 0x24: key = 19; break;
            case 0x25: key = 218; break;
            case 0x26: key = 20; break;
            case 0x27: key = 70; break;
            case 0x28: key = 97; break;
            case 0x29: key = 88; break;
            case 0x2a: key = 133; break;
            case 0x2b: key = 66; break;
            case 0x2c: key = 74; break;
            case 0x2d: key = 16; break;
            case 0x2e: key = 152; break;
            case 0x2f: key = 197; break;
            case 0x30: key = 157; break;
            case 0x31: key = 113; break;
            case 0x32: key = 48; break;
            case 0x33: key = 225; break;
            case 0x34: key = 110; break;
            case 0x35: key = 137; break;
            case 0x36: key = 138; break;
            case 0x37: key = 109; break;
            case 0x38: key = 149; break;
            case 0x39: key = 175; break;
            case 0x3a: key = 230; break;
            case 0x3b: key = 231; break;
            case 0x3c: key = 135; break;
            case 0x3d: key = 132; break;
            case 0x3e: key = 249; break;
            case 0x3f: key = 206; break;
            case 0x40: key = 47; break;
            case 0x41: key = 27; break;
            case 0x42: key = 81; break;
            case 0x43: key = 4; break;
            case 0x44: key = 94; break;
            case 0x45: key = 104; break;
            case 0x46: key = 223; break;
            case 0x47: key = 227; break;
            case 0x48: key = 119; break;
            case 0x49: key = 38; break;
            case 0x4a: key = 2; break;
            case 0x4b: key = 9; break;
            case 0x4c: key = 219; break;
            case 0x4d: key = 43; break;
            case 0x4e: key = 3; break;
            case 0x4f: key = 111; break;
            case 0x50: key = 240; break;
            case 0x51: key = 162; break;
            case 0x52: key = 244; break;
            case 0x53: key = 24; break;
            case 0x54: key = 58; break;
            case 0x55: key = 41; break;
            case 0x56: key = 99; break;
            case 0x57: key = 207; break;
            case 0x58: key = 203; break;
            case 0x59: key = 130; break;
            case 0x5a: key = 179; break;
            case 0x5b: key = 108; break;
            case 0x5c: key = 213; break;
            case 0x5d: key = 118; break;
            case 0x5e: key = 172; break;
            case 0x5f: key = 115; break;
            case 0x60: key = 215; break;
            case 0x61: key = 208; break;
            case 0x62: key = 222; break;
            case 0x63: key = 26; break;
            case 0x64: key = 193; break;
            case 0x65: key = 36; break;
            case 0x66: key = 124; break;
            case 0x67: key = 25; break;
            case 0x68: key = 202; break;
            case 0x69: key = 91; break;
            case 0x6a: key = 216; break;
            case 0x6b: key = 201; break;
            case 0x6c: key = 188; break;
            case 0x6d: key = 127; break;
            case 0x6e: key = 125; break;
            case 0x6f: key = 186; break;
            case 0x70: key = 224; break;
            case 0x71: key = 123; break;
            case 0x72: key = 77; break;
            case 0x73: key = 62; break;
            case 0x74: key = 170; break;
            case 0x75: key = 248; break;
            case 0x76: key = 235; break;
            case 0x77: key = 103; break;
            case 0x78: key = 158; break;
            case 0x79: key = 32; break;
            case 0x7a: key = 192; break;
            case 0x7b: key = 243; break;
            case 0x7c: key = 37; break;
            case 0x7d: key = 165; break;
            case 0x7e: key = 28; break;
            case 0x7f: key = 153; break;
            case 0x80: key = 211; break;
            case 0x81: key = 120; break;
            case 0x82: key = 220; break;
            case 0x83: key = 234; break;
            case 0x84: key = 205; break;
            case 0x85: key = 147; break;
            case 0x86: key = 22; break;
            case 0x87: key = 50; break;
            case 0x88: key = 89; break;
            case 0x89: key = 92; break;
            case 0x8a: key = 56; break;
            case 0x8b: key = 154; break;
            case 0x8c: key = 117; break;
            case 0x8d: key = 105; break;
            case 0x8e: key = 51; break;
            case 0x8f: key = 160; break;
            case 0x90: key = 214; break;
            case 0x91: key = 73; break;
            case 0x92: key = 151; break;
            case 0x93: key = 145; break;
            case 0x94: key = 255; break;
            case 0x95: key = 139; break;
            case 0x96: key = 33; break;
            case 0x97: key = 189; break;
            case 0x98: key = 84; break;
            case 0x99: key = 238; break;
            case 0x9a: key = 85; break;
            case 0x9b: key = 44; break;
            case 0x9c: key = 178; break;
            case 0x9d: key = 146; break;
            case 0x9e: key = 12; break;
            case 0x9f: key = 174; break;
            case 0xa0: key = 195; break;
            case 0xa1: key = 55; break;
            case 0xa2: key = 98; break;
            case 0xa3: key = 46; break;
            case 0xa4: key = 155; break;
            case 0xa5: key = 63; break;
            case 0xa6: key = 252; break;
            case 0xa7: key = 54; break;
            case 0xa8: key = 35; break;
            case 0xa9: key = 185; break;
            case 0xaa: key = 190; break;
            case 0xab: key = 39; break;
            case 0xac: key = 250; break;
            case 0xad: key = 57; break;
            case 0xae: key = 6; break;
            case 0xaf: key = 83; break;
            case 0xb0: key = 86; break;
            case 0xb1: key = 173; break;
            case 0xb2: key = 8; break;
            case 0xb3: key = 13; break;
            case 0xb4: key = 134; break;
            case 0xb5: key = 79; break;
            case 0xb6: key = 72; break;
            case 0xb7: key = 163; break;
            case 0xb8: key = 184; break;
            case 0xb9: key = 187; break;
            case 0xba: key = 143; break;
            case 0xbb: key = 246; break;
            case 0xbc: key = 102; break;
            case 0xbd: key = 251; break;
            case 0xbe: key = 169; break;
            case 0xbf: key = 171; break;
            case 0xc0: key = 15; break;
            case 0xc1: key = 10; break;
            case 0xc2: key = 65; break;
            case 0xc3: key = 64; break;
            case 0xc4: key = 221; break;
            case 0xc5: key = 82; break;
            case 0xc6: key = 5; break;
            case 0xc7: key = 126; break;
            case 0xc8: key = 242; break;
            case 0xc9: key = 52; break;
            case 0xca: key = 168; break;
            case 0xcb: key = 232; break;
            case 0xcc: key = 121; break;
            case 0xcd: key = 148; break;
            case 0xce: key = 191; break;
            case 0xcf: key = 181; break;
            case 0xd0: key = 80; break;
            case 0xd1: key = 87; break;
            case 0xd2: key = 0; break;
            case 0xd3: key = 42; break;
            case 0xd4: key = 18; break;
            case 0xd5: key = 90; break;
            case 0xd6: key = 67; break;
            case 0xd7: key = 180; break;
            case 0xd8: key = 53; break;
            case 0xd9: key = 116; break;
            case 0xda: key = 11; break;
            case 0xdb: key = 45; break;
            case 0xdc: key = 159; break;
            case 0xdd: key = 21; break;
            case 0xde: key = 245; break;
            case 0xdf: key = 122; break;
            case 0xe0: key = 128; break;
            case 0xe1: key = 1; break;
            case 0xe2: key = 237; break;
            case 0xe3: key = 176; break;
            case 0xe4: key = 131; break;
            case 0xe5: key = 144; break;
            case 0xe6: key = 210; break;
            case 0xe7: key = 136; break;
            case 0xe8: key = 217; break;
            case 0xe9: key = 107; break;
            case 0xea: key = 59; break;
            case 0xeb: key = 204; break;
            case 0xec: key = 112; break;
            case 0xed: key = 183; break;
            case 0xee: key = 140; break;
            case 0xef: key = 34; break;
            case 0xf0: key = 95; break;
            case 0xf1: key = 150; break;
            case 0xf2: key = 78; break;
            case 0xf3: key = 156; break;
            case 0xf4: key = 212; break;
            case 0xf5: key = 29; break;
            case 0xf6: key = 241; break;
            case 0xf7: key = 31; break;
            case 0xf8: key = 114; break;
            case 0xf9: key = 196; break;
            case 0xfa: key = 40; break;
            case 0xfb: key = 7; break;
            case 0xfc: key = 49; break;
            case 0xfd: key = 236; break;
            case 0xfe: key = 75; break;
            default  : key = 93; break;
            }
            // key0 is the salt's low byte minus the table key, wrapped into 0 to 255, and key1 is
            // the same with the salt's high byte. For salt 23854, which is 0x5D2E, the bytes are
            // 46 and 93, so a table key of 100 would give key0 202 and key1 249.
            int key0 = (salt & 0xff) - key; if (key0 < 0) key0 += 256;
            int key1 = ((salt & 0xffff) >>> 8) - key; if (key1 < 0) key1 += 256;
            // Even positions use key0 and odd positions use key1. After each character, that key
            // becomes its old value rotated right by three bits within eight bits, XORed with the
            // character just produced, so every output depends on all earlier ones at the same
            // parity.
            for (int i = 0, key2, key3; i < buf.length; i++) {
                switch (i % 2) {
                case 0: { buf[i] ^= key0; key2 = key0; key3 = buf[i]; key0 = ((key2 >>> 3 | key2 << 5) ^ key3) & 0xff; break; }
                default: { buf[i] ^= key1; key2 = key1; key3 = buf[i]; key1 = ((key2 >>> 3 | key2 << 5) ^ key3) & 0xff; break; }
                }
            }
            // The decoded text is interned and cached at the derived index.
            decodedStrings[index] = new String(buf).intern();
        }
        return decodedStrings[index];
    }
}
