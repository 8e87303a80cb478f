package com.soldanor.jmx;

/**
 * One adapter set, whose pool load an {@link AdapterSetLoadSampler} reads.
 */
class AdapterSet {
}
