package com.soldanor.reflect.codec;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The statuses that the fields of a connection are registered with.
 */
public class FieldRegistry {

    private final Set<StatusHolder> holders = ConcurrentHashMap.newKeySet();

    public void add(StatusHolder holder) {
        holders.add(holder);
    }

    public boolean contains(StatusHolder holder) {
        return holders.contains(holder);
    }
}
