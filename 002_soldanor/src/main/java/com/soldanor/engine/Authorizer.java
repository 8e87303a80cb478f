package com.soldanor.engine;

import com.soldanor.reflect.logging.ResponseSink;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the keys of shared subscriptions, and tells whether a key that has no subscription may be
 * asked for.
 */
public class Authorizer {

    private final String keyPrefix;
    private final Set<String> authorizedKeys;
    private final AtomicLong sequence = new AtomicLong();

    /**
     * @param keyPrefix the prefix of the keys made
     * @param authorizedKeys the keys that may be asked for
     */
    public Authorizer(String keyPrefix, Set<String> authorizedKeys) {
        this.keyPrefix = keyPrefix;
        this.authorizedKeys = authorizedKeys;
    }

    /**
     * @return a key that no other subscription has
     */
    public String newKey() {
        return keyPrefix + sequence.incrementAndGet();
    }

    public boolean isAuthorized(String subKey, ResponseSink sink) {
        return authorizedKeys.contains(subKey);
    }
}
