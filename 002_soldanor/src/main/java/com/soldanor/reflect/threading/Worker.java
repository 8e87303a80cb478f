package com.soldanor.reflect.threading;

import java.util.concurrent.Executor;

/**
 * Runs the {@link WorkItem}s handed to it on its own threads; a dispatch pool is one.
 */
public interface Worker extends Executor {
}
