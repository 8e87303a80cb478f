package com.soldanor.interfaces.metadata;

/**
 * The server side handed to a Metadata Adapter through MetadataProvider.setListener, for the
 * requests that the adapter makes on its own. A refused request throws, with a message that
 * tells why.
 */
public interface MetadataControlListener {

    void forceSessionTermination(String sessionID);

    /**
     * As above, with a cause code and message meant for the client.
     */
    void forceSessionTermination(String sessionID, int causeCode, String causeMessage);

    /**
     * Closes the Table with the given index in the session.
     */
    void forceUnsubscription(String sessionID, int winIndex);
}
