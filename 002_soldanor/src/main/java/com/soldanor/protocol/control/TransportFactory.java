/*
 * Builds control-protocol transports, writers, senders and session handlers, choosing between
 * normal and fallback behavior on each call. Without fallback, each piece gets currentConfig().
 * That is the decoded primary config when the startup flag check matched, otherwise the
 * empty-framing config. With fallback, the transport and writer use the empty config, while the
 * sender and handler become shared no-op instances. enableFallback sets an instance field, so it
 * affects only later create calls on this factory.
 */
package com.soldanor.protocol.control;

import com.soldanor.dispatch.TraceFlags;
import com.soldanor.init.Flags;
import com.soldanor.protocol.Connection;
import com.soldanor.protocol.SessionConnection;
import com.soldanor.protocol.api.ControlWriter;
import com.soldanor.protocol.api.EventListener;
import com.soldanor.protocol.api.SessionHandler;
import com.soldanor.protocol.api.Transport;
import com.soldanor.client.protocol.SessionParams;
import com.soldanor.protocol.transport.BaseTransportFactory;
import com.soldanor.subscription2.DataProvider;

public class TransportFactory extends BaseTransportFactory {

    /**
     * Off by default; nothing shown turns it back off once enabled.
     */
    private boolean fallbackEnabled = false;

    /**
     * One shared instance, returned by getNullListener and reached through DefaultSessionHandler.
     */
    private static EventListener nullListener = new NullEventListener();

    private static SessionHandler nullHandler = new DefaultSessionHandler();

    private static PushConfig primaryConfig;

    /**
     * Empty prefix and suffix, so text written with it passes through unframed.
     */
    private static PushConfig fallbackConfig = new PushConfig("", "");

    /**
     * Fixed once at class load from Flags.check; currentConfig uses it to pick between the two
     * configs.
     */
    private static final boolean matchesFlag;
    
    static {
        // decodes the string table
        String[] strings = new String[3];
        // Each round takes one chunk of the encoded text, transforms it char by char and stores it
        // interned in order. The first chunk is 3 chars long; after that, the char following each
        // chunk gives the next chunk's length and is skipped by pos++.
        int count = 0;
        String encoded = "";
        int total = encoded.length();
        char chunkLength = 3;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 68;
                        break;
                    case 4:
                        key = 40;
                        break;
                    case 5:
                        key = 126;
                        break;
                    default:
                        key = 84;
                        break;
                }
                // Each char is XORed with 25 XOR a key chosen by its position within the chunk
                // modulo 7; for example, index 8 falls in case 1 and uses key 122.
                chars[index] = (char) (chars[index] ^ (25 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < total) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        // Decoded entry 2 becomes the prefix and entry 0 the suffix; entry 1 is the name passed to
        // Flags.check.
        primaryConfig = new PushConfig(strings[2], strings[0]);
	    matchesFlag = Flags.check(strings[1], "", true);
    }

    /**
     * Enables the fallback behavior for this transport.
     */
    public void enableFallback() {
        fallbackEnabled = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.transport.BaseTransportFactory#isUnavailable()
     */
    @Override
    public boolean isUnavailable() {
        // This factory never reports itself unavailable.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.protocol.transport.BaseTransportFactory#createTransport(com.soldanor.subscription2.DataProvider,
     * boolean, com.soldanor.client.protocol.SessionParams,
     * com.soldanor.dispatch.TraceFlags)
     */
    @Override
    public Transport createTransport(DataProvider provider, boolean isMpxFrozen, SessionParams serverVersion,
            TraceFlags traceFlags) {
        
    	// In fallback, the transport gets the empty config whatever the flag check gave.
    	if (!fallbackEnabled) {
            return new BasicTransport(provider, isMpxFrozen, serverVersion, traceFlags, context, 
            		currentConfig());
        } else {
            return new BasicTransport(provider, isMpxFrozen, serverVersion, traceFlags, context, 
            		fallbackConfig);
        }
    }

    @Override
    public ControlWriter createWriter(Connection connection) {
    	
        // The cast below depends on this; with assertions disabled, a wrong type surfaces as a
        // ClassCastException at the cast.
        assert connection instanceof SessionConnection;
        
        if (!fallbackEnabled) {
		    return new ProtocolWriter((SessionConnection)connection, context, 
		    		currentConfig());
        } else {
		    return new ProtocolWriter((SessionConnection)connection, context, 
		    		fallbackConfig);
        }
    }

    @Override
    public EventListener createSender(Connection connection) {
        if (!fallbackEnabled) {
    		assert connection instanceof SessionConnection;
    		
		    return new ControlSender((SessionConnection)connection, context, 
		    		currentConfig());
        } else { 
		    // In fallback, no sender is built, and messages go to the shared no-op listener.
		    return TransportFactory.getNullListener();
        }
    }
    
    @Override
    public SessionHandler createHandler(Connection connection, int messageSendInterval) {
        if (!fallbackEnabled) {
    		assert connection instanceof SessionConnection;
    		
    		    return new BufferedPump((SessionConnection)connection, context, messageSendInterval, 
    		    		currentConfig());
        } else { 
		    // In fallback, the shared idle handler is returned and the send interval is ignored.
		    return nullHandler;
        }
    }
    
    
    private static PushConfig currentConfig() {
        // For example, if Flags.check returned false at load, every non-fallback piece uses the
        // empty config, just as in fallback.
        return matchesFlag ? primaryConfig : fallbackConfig;
    }

    /**
     * @return a NullEventListener instance
     */
    static EventListener getNullListener() {
        // Package-private so DefaultSessionHandler and createSender can share the single no-op
        // listener.
        return nullListener;
    }
}
