package com.soldanor.session;

/**
 * The handle of a session: the answers to its requests are written through the dispatcher bound to
 * it.
 */
public interface SessionHandle {
}
