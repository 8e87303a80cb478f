package com.soldanor.push;

/**
 * A handle of a timeout set for a connection or an item.
 */
public interface TimeoutHandle {
}
