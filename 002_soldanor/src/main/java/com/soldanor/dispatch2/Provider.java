package com.soldanor.dispatch2;

/**
 * A processing node that resolves pending work.
 */
interface Provider {


    /**
     * Resolves the pending work.
     *
     * @return the {@link Outcome} of the resolution
     */
    Outcome resolve();

}
