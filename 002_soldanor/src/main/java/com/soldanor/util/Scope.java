package com.soldanor.util;

/**
 * A named scope of work, open on the current thread until closed.
 */
public class Scope {

    private final Scopes owner;
    private final Scope parent;
    private final String name;

    Scope(Scopes owner, Scope parent, String name) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
    }

    /**
     * Closes the scope: the one it was opened in is current again.
     */
    public void close() {
        owner.setCurrent(parent);
    }

    @Override
    public String toString() {
        return parent != null ? parent + "/" + name : name;
    }
}
