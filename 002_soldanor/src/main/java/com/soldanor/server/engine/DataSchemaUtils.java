package com.soldanor.server.engine;

import com.soldanor.init.ClassLoaders;
import com.soldanor.o.g.adapters.ProviderDescriptor;

import org.w3c.dom.Element;

/**
 * What the server tells from an adapter's configuration.
 */
public class DataSchemaUtils {

    /**
     * Whether the adapter's class is one of the server's own (the proxy adapters are): it is loaded
     * with the server's classes, not from the adapters' libraries alone.
     */
    public static boolean isSystemKind(Element kind) {
        try {
            Class.forName(ProviderDescriptor.classNameOf(kind), false, ClassLoaders.getServerParent());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
