/*
 * Supplies one fixed item spec for every item: create and createDefault ignore the item name, and
 * both selection methods always throw, so callers must not use them here.
 */
package com.soldanor.diff;

import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.metadata.Mode;

final class DefaultLookupFactory extends Algorithms {
  @Override
  public ItemSpec create(String item) {
    return createDefault(item);
  }

  @Override
  public ItemSpec createDefault(String item) {
    // the combination without modes, paired with the default algorithm configuration
    return Algorithms.createSpec(ModeCombinations.getEmptyCombination(), DiffAlgorithmTable.getDefaultConfig());
  }

  @Override
  public Mode[] selectModes(String item, Mode[] modes) {
    // With assertions enabled this fails the assertion; otherwise the exception below is thrown.
    assert false;
    throw new IllegalStateException();
  }

  @Override
  public DiffAlgorithm[] selectDiffAlgorithms(String item, DiffAlgorithm[] algorithms) {
    assert false;
    throw new IllegalStateException();
  }
}
