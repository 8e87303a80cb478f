package com.soldanor.session.protocol;

import com.soldanor.session2.ModelSessionInfo;

/**
 * A session of a protocol: what is known of it.
 */
public interface ProtocolSession {

    ModelSessionInfo getInfo();
}
