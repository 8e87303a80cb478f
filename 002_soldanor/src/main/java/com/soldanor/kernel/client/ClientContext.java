package com.soldanor.kernel.client;

import com.soldanor.codec.FlagSet;

/**
 * What a client accepts: the field specifications (diff encodings) it can decode.
 */
public interface ClientContext {
    FlagSet getFlags();
}
