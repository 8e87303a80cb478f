package com.soldanor.common.context;

import com.soldanor.util.format.Mask;

/**
 * The context of a subscription's diff encodings.
 */
public interface DiffContext extends Mask {
}
