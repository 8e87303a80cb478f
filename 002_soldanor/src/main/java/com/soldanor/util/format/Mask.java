package com.soldanor.util.format;

import com.soldanor.reflect.listener.UpdateListener;

/**
 * The context in which a client's field values are masked into differences.
 */
public interface Mask extends UpdateListener {
}
