package com.soldanor.util;

/**
 * The scopes open on each thread.
 */
public class Scopes {

    public static final Scopes DEFAULT = new Scopes();

    private final ThreadLocal<Scope> current = new ThreadLocal<>();

    /**
     * @return the scope open on this thread, null if none
     */
    public Scope current() {
        return current.get();
    }

    void setCurrent(Scope scope) {
        current.set(scope);
    }

    /**
     * Opens a scope within the given one; it is current until it is closed.
     */
    public static Scope open(Scope parent, String name) {
        Scope scope = new Scope(DEFAULT, parent, name);
        DEFAULT.setCurrent(scope);
        return scope;
    }
}
