package com.soldanor.diff;

import com.soldanor.interfaces.metadata.Mode;

/**
 * A set of subscription modes, with its index in the table of {@link ModeCombinations} and its bits.
 */
final class Combination {
    final int index;
    final int bits;
    final Mode[] modes;
    final Object extra;

    Combination(int index, int bits, Mode[] modes, Object extra) {
        this.index = index;
        this.bits = bits;
        this.modes = modes;
        this.extra = extra;
    }

    static int indexOf(Combination combination) {
        return combination.index;
    }
}
