/*
 * Checks that RefCountedMap keeps the value from the first acquire of a key and ignores the value
 * offered later. It also checks that release returns true only when the last of the two acquires
 * is released.
 */
package com.soldanor.concurrent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RefCountedMapTest {

    @Test
    void theFirstAcquireReturnsTheValueThatItStores() {
        RefCountedMap<String, String> map = new RefCountedMap<>();
        assertEquals("first", map.acquire("key", "first"));
        assertEquals("first", map.acquire("key", "second"));
        assertFalse(map.release("key"));
        assertTrue(map.release("key"));
    }
}
