package com.soldanor.buffer;

import com.soldanor.codec.FlagSet;
import com.soldanor.common.context.DiffContext;
import com.soldanor.kernel.subscription.Subscription;

/**
 * The update builder of a client that decodes diff encodings: a changed field is sent as the
 * difference from its previous value, by the first of its field's diff algorithms that the client
 * accepts and that gives a shorter text.
 */
class DiffUpdateBuilder extends FilteredBuffer {
    private final FlagSet clientFlags;

    DiffUpdateBuilder(String[] fieldNames, boolean unchangedInitial, FlagSet clientFlags, FlagSet diffFlags,
            Subscription sub, DiffContext dx) {
        super(fieldNames, unchangedInitial, diffFlags, sub, dx);
        this.clientFlags = clientFlags;
    }
}
