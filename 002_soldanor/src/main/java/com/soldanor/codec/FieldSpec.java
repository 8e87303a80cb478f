package com.soldanor.codec;

import com.soldanor.diff.ItemSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.reflect.listener.UpdateListener;

/**
 * Specification of a single field
 * 
 */
public interface FieldSpec {

  /**
   * Obtains the name of this field
   * 
   * @return the name
   */
  public String getName();

  /**
   * Obtains the key of this field
   * 
   * @return the key
   */
  public String getKey();

  /**
   * Gets the diffAlgorithm value.
   * 
   * @return the value
   */
  public DiffAlgorithm getDiffAlgorithm();

  /**
   * Determines whether this field can participate in compressed updates
   * 
   * @return <code>true</code> when the field can participate in compressed update, otherwise
   *         <code>false</code>
   */
  public boolean isCompressed();

  /**
   * Determines whether this field is enabled
   * 
   * @return <code>true</code> when the field is enabled, otherwise <code>false</code>
   */
  public boolean isEnabled();

  /**
   * Obtains the field version
   * 
   * @return the field version
   */
  public int getVersion();

  /**
   * Encodes the difference between two values in the context of a given listener
   * 
   * @param oldValue the value to get data from
   * @param newValue the value to compare with
   * @param item the item
   * @param listener the listener
   * 
   * @return the encoded difference
   */
  public String encode(final ByteCodec oldValue, final ByteCodec newValue,
      final ItemSpec item, final UpdateListener listener);

}
