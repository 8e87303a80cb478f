package com.soldanor.i.w;

/**
 * The owner of a {@link b} (the first commit names it only there).
 */
class z {
}
