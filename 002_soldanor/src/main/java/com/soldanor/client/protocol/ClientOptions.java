/*
 * Holds per-client secure and debug flags and an events handler bound to the instance. It also
 * gives package code static access to protocol components and a timeout that every instance
 * shares. The static fields are looked up once, when the class is initialized, so each accessor
 * returns the same object for the life of the class.
 */
package com.soldanor.client.protocol;

import com.soldanor.component.ComponentBase;
import com.soldanor.init.Config;

public class ClientOptions {

    private final boolean debugMode;
    private final boolean secure;
    public final AbstractRequestHandler events;
    /**
     * Read from Config under a decoded key, with 30000 passed as the fallback value.
     */
    private static final int timeoutMillis = Config.getInt(decode(""), 30000);
    private static final ProtocolDefinition protocol = ComponentBase.get(ProtocolDefinition.class);
    private static final ProtocolSettings config = ProtocolSettings.get(ProtocolSettings.class);
    private static final ProtocolRegistry registry = ProtocolRegistry.lookup(ProtocolRegistry.class);
    private static final ProtocolResources resources = ProtocolResources.get(ProtocolResources.class);
    private static final ProtocolPlugins plugins = ProtocolPlugins.get(ProtocolPlugins.class);

    public ClientOptions(boolean secure, boolean debugMode) {
        // The handler is created with this before the flags are assigned, so anything it reads
        // through isSecure or isDebugMode during create sees false.
        this.events = AbstractRequestHandler.create(AbstractRequestHandler.class, this);
        this.secure = secure;
        this.debugMode = debugMode;
    }

    static boolean isDebugMode(ClientOptions option) {
        return option.debugMode;
    }

    static boolean isSecure(ClientOptions option) {
        return option.secure;
    }
    static ProtocolDefinition getProtocol() {
        return protocol;
    }

    static ProtocolSettings getSettings() {
        return config;
    }

    static int getTimeoutMillis() {
        return timeoutMillis;
    }

    static ProtocolResources getResources() {
        return resources;
    }

    static ProtocolRegistry getRegistry() {
        return registry;
    }
    
    static ProtocolPlugins getPlugins() {
        return plugins;
    }

    // XOR-decodes an embedded string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0: key = 118; break;
                case 1: key = 18; break;
                case 2: key = 115; break;
                case 3: key = 55; break;
                case 4: key = 102; break;
                case 5: key = 13; break;
                default: key = 57; break;
            }
            // Uses the same positional XOR scheme as the other decode helpers, but with its own
            // key table.
            chars[i] = (char) (chars[i] ^ (88 ^ key));
        }
        return new String(chars).intern();
    }

}
