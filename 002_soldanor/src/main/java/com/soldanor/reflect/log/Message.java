package com.soldanor.reflect.log;

/**
 * A log message, built only when it is logged.
 */
@FunctionalInterface
public interface Message {

    String get();
}
