package com.soldanor.interfaces.metadata;

/**
 * Refusal of a request because of the user's credits or rights. It carries a code and a message
 * meant for the client, beside the message for the log.
 */
public class CreditsException extends Exception {

    private final int clientErrorCode;
    private final String clientErrorMsg;

    public CreditsException(int clientErrorCode, String msg, String clientErrorMsg) {
        super(msg);
        this.clientErrorCode = clientErrorCode;
        this.clientErrorMsg = clientErrorMsg;
    }

    public int getClientErrorCode() {
        return clientErrorCode;
    }

    public String getClientErrorMsg() {
        return clientErrorMsg;
    }
}
