package com.soldanor.diff;

/**
 * Finds a value by its context name.
 */
interface ContextLookup {
    Object lookup(String contextName);
}
