package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reference that counts the number of referers, owned by a
 * {@link RefCountedMap}.
 */
class CountedRef {

    public final Object value;
    public final AtomicInteger refCount;
    final RefCountedMap owner;

    public CountedRef(RefCountedMap owner, Object value) {
        this.owner = owner;
        this.refCount = new AtomicInteger(1);
        this.value = value;
    }
}
