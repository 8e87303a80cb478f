package com.soldanor.session2;

/**
 * A response that breaks the protocol; its report is handed to the session's client.
 */
public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }

    /**
     * @return the report of the problem
     */
    public String getReport() {
        return getMessage();
    }
}
