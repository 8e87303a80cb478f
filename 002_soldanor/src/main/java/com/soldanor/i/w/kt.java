package com.soldanor.i.w;

/**
 * The marker parameter of f_'s second constructor (the first commit has no other line on it).
 */
final class kt {
    private kt() {
    }
}
