package com.soldanor.interfaces.metadata;

/**
 * Refusal of a new session because of another session of the same user, which the server may
 * close before trying again.
 */
public class ConflictingSessionException extends CreditsException {

    private final String conflictingSessionID;

    public ConflictingSessionException(int clientErrorCode, String msg, String clientErrorMsg, String conflictingSessionID) {
        super(clientErrorCode, msg, clientErrorMsg);
        this.conflictingSessionID = conflictingSessionID;
    }

    public String getConflictingSessionID() {
        return conflictingSessionID;
    }
}
