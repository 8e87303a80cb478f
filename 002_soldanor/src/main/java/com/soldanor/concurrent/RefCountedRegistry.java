/*
 * Registers resources and returns a LockHandle for releasing each one. A static configuration
 * flag, read once when the class loads, picks one of two stores. In node mode, each registration
 * acquires a Ticket from a NodeTable and wraps it in a RegistryHandle. In map mode, a MapHandle is
 * stored as the key, with the resource as its value.
 */
package com.soldanor.concurrent;

import com.soldanor.init.Config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of registered resources, either through a {@link NodeTable}
 * or through a concurrent map, depending on a configuration flag.
 */
public class RefCountedRegistry<T> {

    private final static boolean useNodes = Config.getBoolean(
        "",
        "",
        false);

    private final NodeTable<T> nodes;
    /**
     * Exactly one of nodes and handles is non-null, according to useNodes.
     */
    private final ConcurrentHashMap<LockHandle, T> handles;

    public RefCountedRegistry() {
        if (useNodes) {
            this.nodes = new NodeTable<T>();
            this.handles = null;
        } else {
            this.handles = new ConcurrentHashMap<LockHandle, T>();
            this.nodes = null;
        }
    }

    public LockHandle register(final T resource) {
        if (useNodes) {
            Ticket state = nodes.acquire(resource);
            return new RegistryHandle(this, state, resource);
        } else {
            // Each registration makes a new handle, so registering the same resource twice gives
            // two entries.
            MapHandle result = new MapHandle(this, resource);
            handles.put(result, resource);
            return result;
        }
    }

    public int size() {
        if (useNodes) {
            return nodes.size();
        } else {
            return handles.size();
        }
    }

    /**
     * Returns null in node mode.
     */
    static ConcurrentHashMap handlesOf(RefCountedRegistry registry) {
        return registry.handles;
    }
}
