package com.soldanor.dispatch2;

/**
 * An <b>internal</b> definition of step in the processing chain.
 */
interface Step {

    /**
     * Run this processing step.
     */
    void run();
}
