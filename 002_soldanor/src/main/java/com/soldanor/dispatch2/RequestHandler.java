package com.soldanor.dispatch2;

/**
 * An {@link InvocationTarget} that handles the requests of a session.
 */
public abstract class RequestHandler extends InvocationTarget {
}
