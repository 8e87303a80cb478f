package com.soldanor.session.tables;

import com.soldanor.adapter.metadata.MetadataHandler;

/**
 * A client session, as its tables see it: its user and its Metadata Adapter.
 */
public class SessionInfo {

    private final String user;
    private final MetadataHandler metadataHandler;

    public SessionInfo(String user, MetadataHandler metadataHandler) {
        this.user = user;
        this.metadataHandler = metadataHandler;
    }

    public String getUser() {
        return user;
    }

    public MetadataHandler getMetadataHandler() {
        return metadataHandler;
    }
}
