package com.soldanor.codec;

import com.soldanor.reflect.Converter;

/*
 * Removes the entry stored under the given key from the registry's cache.
 */
class CacheRemover implements Converter {
    final Registry2 registry;
    
    CacheRemover(Registry2 registry) {
        this.registry = registry;   
    }
    
    @Override
    public Object convert(String s) {
        return Registry2.getCache(this.registry).remove(s);
    }
}
