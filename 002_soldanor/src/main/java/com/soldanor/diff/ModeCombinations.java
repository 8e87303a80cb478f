package com.soldanor.diff;

import com.soldanor.interfaces.metadata.Mode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class ModeCombinations {
  static final boolean assertionsDisabled = !Algorithms.class.desiredAssertionStatus();

  private final static int sentinelIndex;
  private final static Combination emptyCombination;
  private final static Combination[] combinations;

  // bit flag of a mode; modes without a flag take no part in combinations
  private final static int flagOf(Mode mode) {
    switch (mode) {
      case COMMAND:     return 0x00001;
      default:
        return 0x00000;
    }
  }

  private static Combination combinationFor(Mode[] allModes) {
    // when the marker is set, only the first mode is considered
    boolean breakAtFirst = FlowControl.marker() != null;
    int set = 0;
    if (!assertionsDisabled && allModes == null) throw new AssertionError();
    search:
      for (Mode mode: allModes) {
        if (mode == null) {
          if (!breakAtFirst) continue search; // null modes are skipped
          set = flagOf(mode);
          break;
        } else if (flagOf(mode) == 0) { // modes without a flag are ignored
          if (!breakAtFirst) continue search;
          break;
        } else if ((flagOf(mode) & set) != 0) { // repeated modes are ignored
          if (!breakAtFirst) continue search;
          set = flagOf(mode);
          break;
        } else {
          set |= flagOf(mode);
          if (breakAtFirst) {
            break search;
          }
        }
      }
    return combinations[set];
  }

  /**
   * Builds the data structure required for the fast translation of bit combinations into
   * combinations, storing every combination under its bitset value.
   * @param allModes the modes to be considered for building the combinations
   * @param store the map for storing the combinations as they are created
   * @param base the bitset of the modes chosen so far
   * @param elements the modes chosen so far
   * @return the highest bitset value among the built combinations
   */
  private static int buildCombinations(Mode[] allModes, Map<Integer, Combination> store, int base, Mode[] elements) {
    if (allModes.length == 0) {
      // all modes have been decided: store the resulting combination
      store.put(base, new Combination(base, base, elements, null));
      return base;
    } else {
      int index = allModes.length - 1;
      Mode mode = allModes[index];
      Mode[] subtree = Arrays.copyOf(allModes, allModes.length - 1);
      return Math.max(
          buildCombinations(subtree, store, base, elements),
          buildCombinations(subtree, store, base | flagOf(mode), Algorithms.concat(elements, new Mode[]{mode}))
          );
    }
  }

  static int bitOf(Mode mode) {
    return flagOf(mode);
  }

  // index of the sentinel entry, which is always null
  static int getSentinelIndex() {
    return sentinelIndex;
  }

  // array of all the combinations indexed by their numerical binary representation
  static Combination[] getCombinations() {
    return combinations;
  }

  // returns the combination corresponding to the provided sequence of modes
  static Combination findCombination(Mode[] allModes) {
    return combinationFor(allModes);
  }

  // returns the combination without modes, stored just before the sentinel
  static Combination getEmptyCombination() {
    return emptyCombination;
  }

  private ModeCombinations() {}

  static {
    // create the data structure for the fast translation of bit combinations into combinations
    Mode[] FF = Arrays.stream(Mode.values()).filter(x -> flagOf(x) > 0).toArray(Mode[]::new);
    Map<Integer, Combination> store = new HashMap<Integer, Combination>();
    int maxId = buildCombinations(FF, store, 0, new Mode[] {}) + 1;
    // one extra slot for the empty combination and one for the sentinel
    combinations = new Combination[maxId + 2];
    for (int i = 0; i < maxId; i++) {
      Combination combination = store.get(i);
      assert Combination.indexOf(combination) == i;
      combinations[i] = combination; // the array index is equivalent to the corresponding combination bitset
    }
    emptyCombination = new Combination(maxId, 0, Algorithms.EMPTY_MODES, null);
    combinations[maxId] = emptyCombination; // the empty combination follows the regular ones
    sentinelIndex = maxId + 1;
    combinations[sentinelIndex] = null; // the last entry is the sentinel, always null
  }
}
