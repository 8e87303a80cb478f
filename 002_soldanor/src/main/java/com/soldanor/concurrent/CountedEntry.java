/*
 * Holds a value together with an atomic reference count that starts at one, tied to the
 * RefCountedMap that created it.
 */
package com.soldanor.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

class CountedEntry {
    public Object value;
    public AtomicInteger refCount;
    final RefCountedMap owner;

    public CountedEntry(RefCountedMap owner, Object value) {
        this.owner = owner;
        this.refCount = new AtomicInteger(1);
        this.value = value;
    }
}
