package com.soldanor.i.w;

/**
 * The server's limits on a stream's length that {@link c} reads (fq.t) and its initial delay and batch
 * length (e(), M()). No first-commit line sets them and their keys are not in the first commit: no limit,
 * no delay, no batches; c's own branches handle these values.
 */
final class fq {
    static final fq t = new fq();

    /** the default delay added to a maximum length (none: session.SessionDefaults.INSTANCE.maxLengthDelay is used) */
    final long i = 0L;
    /** the most a stream's length may be */
    final long Z = Long.MAX_VALUE;
    /** the length of a stream that asks for none */
    final long X = Long.MAX_VALUE;
    /** the least length */
    final long H = 0L;
    /** the most length, unless fine lengths are allowed */
    final long e = Long.MAX_VALUE;
    /** the most current length */
    final long I = Long.MAX_VALUE;

    private fq() {
    }

    /** @return the initial delay */
    static long e() {
        return 0L;
    }

    /** @return the length of a batch; 0 for none */
    static long M() {
        return 0L;
    }
}
