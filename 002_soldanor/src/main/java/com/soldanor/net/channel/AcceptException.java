package com.soldanor.net.channel;

/**
 * The accept loop of a listener cannot go on.
 */
class AcceptException extends Exception {
    private static final long serialVersionUID = 1L;

    AcceptException(int listenerId) {
        super("The accept loop of listener " + listenerId + " ended");
    }
}
