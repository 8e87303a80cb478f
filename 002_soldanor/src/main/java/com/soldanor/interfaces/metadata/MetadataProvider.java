package com.soldanor.interfaces.metadata;

import java.io.File;
import java.util.Map;

/**
 * A Metadata Adapter: it authenticates users, resolves Item Groups and Field Schemas, tells the
 * limits and modes allowed per user and Item, and is told of sessions, messages, Tables and MPN
 * activity. Frequencies and bandwidths of 0 and buffer or snapshot lengths of 0 mean no limit.
 */
public interface MetadataProvider {

    /**
     * Called once, before any other method, with the adapter parameters.
     */
    void init(Map params, File configDir) throws MetadataProviderException;

    /**
     * Receives the server side that the adapter may ask to close sessions or Tables.
     */
    void setListener(MetadataControlListener listener);

    void notifyUser(String user, String password, Map httpHeaders) throws AccessException, CreditsException;

    /**
     * As above, for a client whose identity was already checked on the connection, e.g. by
     * a TLS client certificate with the given principal.
     */
    void notifyUser(String user, String password, Map httpHeaders, String clientPrincipal) throws AccessException, CreditsException;

    String[] getItems(String user, String sessionID, String group) throws ItemsException;

    String[] getSchema(String user, String sessionID, String group, String schema) throws ItemsException, SchemaException;

    double getAllowedMaxBandwidth(String user);

    boolean wantsTablesNotification(String user);

    double getAllowedMaxItemFrequency(String user, String item);

    int getAllowedBufferSize(String user, String item);

    boolean isModeAllowed(String user, String item, Mode mode);

    double getMinSourceFrequency(String item);

    int getDistinctSnapshotLength(String item);

    boolean modeMayBeAllowed(String item, Mode mode);

    void notifyUserMessage(String user, String sessionID, String message) throws CreditsException, NotificationException;

    void notifyNewSession(String user, String sessionID, Map clientContext) throws CreditsException, NotificationException;

    void notifySessionClose(String sessionID) throws NotificationException;

    /**
     * Called only for users for which wantsTablesNotification is true.
     */
    void notifyNewTables(String user, String sessionID, TableInfo[] tables) throws CreditsException, NotificationException;

    void notifyTablesClose(String sessionID, TableInfo[] tables) throws NotificationException;

    void notifyMpnDeviceAccess(String user, String sessionID, MpnDeviceInfo device) throws CreditsException, NotificationException;

    void notifyMpnSubscriptionActivation(String user, String sessionID, TableInfo table, MpnSubscriptionInfo mpnSubscription) throws CreditsException, NotificationException;

    void notifyMpnDeviceTokenChange(String user, String sessionID, MpnDeviceInfo device, String newDeviceToken) throws CreditsException, NotificationException;
}
