package com.soldanor.threading;

import com.soldanor.util.threading.PoolTask;

/**
 * A task that works for one client session, on a dispatch pool.
 */
public abstract class SessionTask extends BasicTask implements PoolTask {
}
