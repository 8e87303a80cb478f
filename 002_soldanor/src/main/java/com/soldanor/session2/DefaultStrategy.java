/*
 * An item factory whose every filter is a new SessionFilter tagged with the mode set at
 * construction.
 */
package com.soldanor.session2;

/**
 * Builds the session filters of one mode.
 */
class DefaultStrategy implements ItemFactory {

    private final int mode;

    DefaultStrategy(int mode) {
        this.mode = mode;
    }

    @Override
    public RequestFilter createRequest(String item, String field, String request) {
        return new SessionFilter(mode, item, field, request);
    }
}
