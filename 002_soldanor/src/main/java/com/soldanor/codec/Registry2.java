package com.soldanor.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry with a cache of values by key, from which {@link CacheRemover} removes entries.
 */
class Registry2 {
    private final Map<String, Object> cache = new HashMap<>();

    static Map<String, Object> getCache(Registry2 registry) {
        return registry.cache;
    }
}
