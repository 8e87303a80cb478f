package com.soldanor.diff;

import com.soldanor.codec.FieldSpec;

/**
 * The field specifications that apply to an item.
 */
public class ItemSpec {
  private final FieldSpec[] fieldSpecs;

  public ItemSpec(FieldSpec[] fieldSpecs) {
    this.fieldSpecs = fieldSpecs;
  }

  public FieldSpec[] getFieldSpecs() {
    return fieldSpecs;
  }
}
