package com.soldanor.cache;

/**
 * Settings of the caches.
 */
final class CacheConfig
{
    private static final CacheConfig instance = new CacheConfig();

    private final boolean checking = CacheConfig.class.desiredAssertionStatus();

    static CacheConfig getInstance()
    {
        return instance;
    }

    /**
     * @return whether the consistency checks run (they do when assertions are enabled)
     */
    boolean isChecking()
    {
        return checking;
    }
}
