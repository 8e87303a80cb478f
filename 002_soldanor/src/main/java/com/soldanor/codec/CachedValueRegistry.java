package com.soldanor.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry with a cache of values by key, from which {@link CacheRemover} removes entries.
 */
class CachedValueRegistry {
    private final Map<String, Object> cache = new HashMap<>();

    static Map<String, Object> getCache(CachedValueRegistry registry) {
        return registry.cache;
    }
}
