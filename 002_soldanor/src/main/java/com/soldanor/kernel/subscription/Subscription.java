package com.soldanor.kernel.subscription;

/**
 * A subscription as the kernel hands it to the update builders
 * ({@link com.soldanor.core.subscription.Subscription}).
 */
public interface Subscription extends com.soldanor.core.subscription.Subscription {
}
