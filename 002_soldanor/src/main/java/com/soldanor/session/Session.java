package com.soldanor.session;

/**
 * A client session, by its id, as a client connection opens it.
 */
public class Session {

    private final String id;

    public Session(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
