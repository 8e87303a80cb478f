package com.soldanor.diff;

import com.soldanor.codec.ByteArraySource;
import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.StringSource;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.subscription.ItemInfo;

import java.util.Map;

/**
 * An update of an item's fields, as a data adapter sent it: String or byte[] values by field name.
 */
public class UpdateRequest extends Request implements ValueSource {
  private final Map<String, ?> values;

  public UpdateRequest(long sequence, boolean snapshot, Mode mode, ItemInfo itemInfo, Map<String, ?> values) {
    super(sequence, snapshot, mode, itemInfo);
    this.values = values;
  }

  @Override
  public long sortKey() {
    return getSequence();
  }

  /**
   * The field's value as a codec; null when the update does not hold the field or holds null.
   */
  @Override
  public ByteCodec getValue(String fieldName) {
    Object value = values.get(fieldName);
    if (value instanceof byte[]) {
      return new ByteArraySource((byte[]) value);
    }
    return value == null ? null : new StringSource(value.toString());
  }
}
