package com.soldanor.j.requests;

/**
 * A session as its request tasks know it: the handle its dispatcher is bound to.
 */
class Session {
    final Object handle;

    Session(Object handle) {
        this.handle = handle;
    }
}
