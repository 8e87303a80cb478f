/*
 * Gives each thread its own GrowableSegment, created with argument 1000 on first use.
 */
package com.soldanor.rope;

final class ThreadBuffer extends ThreadLocal<GrowableSegment> {

    @Override
    protected GrowableSegment initialValue() {
        return new GrowableSegment(1000);
    }

}
