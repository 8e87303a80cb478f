package com.soldanor.util.log;

import com.soldanor.reflect.log.Message;

/**
 * A log message, built only when it is logged.
 */
@FunctionalInterface
public interface MessageSupplier extends Message {
}
