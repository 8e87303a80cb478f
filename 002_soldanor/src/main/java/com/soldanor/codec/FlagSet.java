package com.soldanor.codec;

import com.soldanor.util.codec.FieldFilter;

/**
 * A set of field-specification flags, the bits of {@link FieldSpec#getVersion()}.
 */
public final class FlagSet implements FieldFilter {

  private final int bits;

  private final String description;

  /**
   * @param description the text of {@link #toString()}, or null for the bits in hexadecimal
   */
  public FlagSet(final int bits, final String description) {
    this.bits = bits;
    this.description = description;
  }

  public FlagSet intersect(final FlagSet other) {
    return new FlagSet(this.bits & other.bits, null);
  }

  public boolean isEmpty() {
    return this.bits == 0;
  }

  @Override
  public boolean accepts(final FieldSpec spec) {
    return (this.bits & spec.getVersion()) != 0;
  }

  @Override
  public String toString() {
    return this.description != null ? this.description : Integer.toHexString(this.bits);
  }
}
