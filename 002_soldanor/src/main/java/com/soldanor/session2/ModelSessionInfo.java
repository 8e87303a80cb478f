package com.soldanor.session2;

import com.soldanor.reflect.ClientInfo;

/**
 * What is known of a session: its protocol, its client and its name.
 */
public class ModelSessionInfo {

    public final ProtocolType protocolType;
    public final ClientInfo clientInfo;
    public final String name;

    public ModelSessionInfo(ProtocolType protocolType, ClientInfo clientInfo, String name) {
        this.protocolType = protocolType;
        this.clientInfo = clientInfo;
        this.name = name;
    }
}
