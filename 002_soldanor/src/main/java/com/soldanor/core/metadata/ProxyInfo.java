package com.soldanor.core.metadata;

/**
 * What a subscription's table carries to the metadata side besides its description: the item's
 * deferred action ({@link com.soldanor.engine.metadata.DeferredAction}), if any.
 */
public interface ProxyInfo {
}
