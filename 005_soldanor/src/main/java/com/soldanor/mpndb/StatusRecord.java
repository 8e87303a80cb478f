package com.soldanor.mpndb;

import org.hibernate.Session;

/**
 * A session context that keeps its creation time and a status.
 */
class StatusRecord extends SessionContext implements StoredRecord {

    // current status of the record
    RecordStatus status;
    // date of creation in unix epoch
    private final long createdAt;

    /**
     * Creates a record having {@link RecordStatus#pending} status.
     *
     * @param session the current session to access the database
     * @param contextName the context name for the session
     */
    public StatusRecord(Session session, String contextName) {
        super(session, contextName);
        this.createdAt = System.currentTimeMillis();
        this.status = RecordStatus.pending;
    }

    static long getCreatedAt(StatusRecord record) {
        return record.createdAt;
    }
}
