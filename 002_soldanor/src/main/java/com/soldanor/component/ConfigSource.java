package com.soldanor.component;

/**
 * A configured value, read when needed.
 */
interface ConfigSource {
    String getValue();
}
