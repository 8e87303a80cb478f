package com.soldanor.i.w;

/**
 * The server's limits on a stream's length that {@link ThrottleSettings} reads (StreamLimits.INSTANCE) and its
 * initial delay and batch length (initialDelay(), batchLength()). Nothing sets them: no limit, no delay, no
 * batches; ThrottleSettings' own branches handle these values.
 */
final class StreamLimits {
    static final StreamLimits INSTANCE = new StreamLimits();

    /** the default delay added to a maximum length (none: session.SessionDefaults.INSTANCE.maxLengthDelay is used) */
    final long defaultDelay = 0L;
    /** the most a stream's length may be */
    final long maxLength = Long.MAX_VALUE;
    /** the length of a stream that asks for none */
    final long defaultLength = Long.MAX_VALUE;
    /** the least length */
    final long minLength = 0L;
    /** the most length, unless fine lengths are allowed */
    final long coarseMaxLength = Long.MAX_VALUE;
    /** the most current length */
    final long maxCurrent = Long.MAX_VALUE;

    private StreamLimits() {
    }

    /** @return the initial delay */
    static long initialDelay() {
        return 0L;
    }

    /** @return the length of a batch; 0 for none */
    static long batchLength() {
        return 0L;
    }
}
