package com.soldanor.buffer;

import com.soldanor.init.Platform;

/**
 * The platform hooks that make the buffers' loops stop at their first element; none is set.
 */
final class Platforms {
    private Platforms() {
    }

    static Platform[] current() {
        return null;
    }
}
