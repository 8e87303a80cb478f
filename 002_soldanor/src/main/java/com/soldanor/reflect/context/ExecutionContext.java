package com.soldanor.reflect.context;

/**
 * The context that a deferred action or an item's processing runs in.
 */
public interface ExecutionContext {
}
