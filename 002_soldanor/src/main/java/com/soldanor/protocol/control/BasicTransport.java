package com.soldanor.protocol.control;

import com.soldanor.client.protocol.SessionParams;
import com.soldanor.dispatch.TraceFlags;
import com.soldanor.protocol.api.Transport;
import com.soldanor.protocol.transport.TransportContext;
import com.soldanor.subscription2.DataProvider;

/**
 * The control protocol's transport of a session's data: its source, its output and the text forms
 * and wrapping it is written with.
 */
class BasicTransport implements Transport {

    final DataProvider provider;
    final boolean frozen;
    final SessionParams output;
    final TraceFlags traceFlags;
    final TransportContext context;
    final PushConfig config;

    BasicTransport(DataProvider provider, boolean frozen, SessionParams output, TraceFlags traceFlags,
            TransportContext context, PushConfig config) {
        this.provider = provider;
        this.frozen = frozen;
        this.output = output;
        this.traceFlags = traceFlags;
        this.context = context;
        this.config = config;
    }
}
