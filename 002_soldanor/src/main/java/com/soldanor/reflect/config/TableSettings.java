package com.soldanor.reflect.config;

/**
 * What a table's description carries to the metadata side to run its deferred action on: the
 * item's dispatch pool ({@link com.soldanor.threading.AbstractDispatchPool}).
 */
public interface TableSettings {
}
