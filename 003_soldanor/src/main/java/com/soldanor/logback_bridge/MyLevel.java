package com.soldanor.logback_bridge;

/**
 * The level of a {@link BridgeEvent}.
 */
public enum MyLevel {
    ERROR, WARN, INFO, DEBUG, TRACE
}
