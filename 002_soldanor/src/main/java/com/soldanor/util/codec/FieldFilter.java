package com.soldanor.util.codec;

import com.soldanor.codec.FieldSpec;

/**
 * Tells which field specifications a client accepts.
 */
public interface FieldFilter {
  boolean accepts(FieldSpec spec);
}
