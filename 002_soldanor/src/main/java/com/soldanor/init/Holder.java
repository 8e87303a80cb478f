package com.soldanor.init;

/**
 * Element type of the shared holder array that {@code mpndb.StoreException} keeps; the code only
 * tests whether that array is set.
 */
public class Holder {
}
