package com.soldanor.codec;

import com.soldanor.reflect.Converter;

/*
 * Removes the entry stored under the given key from the registry's cache.
 */
class CacheRemover implements Converter {
    final CachedValueRegistry registry;
    
    CacheRemover(CachedValueRegistry registry) {
        this.registry = registry;   
    }
    
    @Override
    public Object convert(String s) {
        return CachedValueRegistry.getCache(this.registry).remove(s);
    }
}
