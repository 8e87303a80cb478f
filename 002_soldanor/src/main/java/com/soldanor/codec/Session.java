package com.soldanor.codec;

/**
 * Owner of a {@link DispatchingExecutor}.
 */
class Session {
}
