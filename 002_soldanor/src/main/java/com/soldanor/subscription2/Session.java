package com.soldanor.subscription2;

/**
 * A session as its requests to the metadata adapter see it: the request it waits on.
 */
class Session {
    final PendingInfo pendingInfo;

    Session(PendingInfo pendingInfo) {
        this.pendingInfo = pendingInfo;
    }
}
