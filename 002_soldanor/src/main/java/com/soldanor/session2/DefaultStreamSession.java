/*
 * Holds a stream session's options as fields set once by the constructor: the lsx and verbose
 * switches and the encoding, stored as given.
 */
package com.soldanor.session2;

import com.soldanor.client.encoding.EncodingInfo;
import com.soldanor.client.encoding.EncodingOptions;

/**
 * The default options of a {@link StreamSession}.
 */
class DefaultStreamSession implements EncodingOptions {

    final boolean lsx;
    final boolean verbose;
    final EncodingInfo encoding;

    DefaultStreamSession(boolean lsx, boolean verbose, EncodingInfo encoding) {
        this.lsx = lsx;
        this.verbose = verbose;
        this.encoding = encoding;
    }
}
