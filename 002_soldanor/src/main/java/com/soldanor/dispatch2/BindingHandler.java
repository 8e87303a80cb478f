package com.soldanor.dispatch2;

/**
 * An {@link InvocationTarget} that binds the streams of a session.
 */
public abstract class BindingHandler extends InvocationTarget {
}
