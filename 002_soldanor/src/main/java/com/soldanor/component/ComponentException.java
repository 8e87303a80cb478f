package com.soldanor.component;

/**
 * A component could not be created, registered or completed.
 */
public class ComponentException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComponentException(String message) {
        super(message);
    }

    /** Whether the checks that stop a reentrant creation are bypassed: they are not. */
    static boolean enabled() {
        return false;
    }

    /** Whether a registration finds the slot already made for its class: it does. */
    static boolean active() {
        return true;
    }

    static void check(boolean condition) {
        assert condition;
    }
}
