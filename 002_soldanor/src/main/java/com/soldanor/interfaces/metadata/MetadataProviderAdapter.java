/*
 * Gives every MetadataProvider method except getItems and getSchema a default body, so a concrete
 * subclass must supply only those two. The limits come back as 0, the mode checks as true and
 * wantsTablesNotification as false, and the other bodies are empty.
 */
package com.soldanor.interfaces.metadata;

import java.io.File;
import java.util.Map;

/**
 * Base for Metadata Adapters that need only some of the methods: every user is accepted with no
 * limits, every mode is allowed, notifications are accepted and the control listener is not kept.
 * Items and fields are left to the subclass.
 */
public abstract class MetadataProviderAdapter implements MetadataProvider {

    public void init(Map params, File configDir) throws MetadataProviderException {
    }

    public void setListener(MetadataControlListener listener) {
    }

    public void notifyUser(String user, String password, Map httpHeaders) throws AccessException, CreditsException {
    }

    /**
     * The principal is dropped and the check goes to the three-argument form, so a subclass that
     * overrides only that form also covers clients with a principal.
     */
    public void notifyUser(String user, String password, Map httpHeaders, String clientPrincipal) throws AccessException, CreditsException {
        notifyUser(user, password, httpHeaders);
    }

    /**
     * Per the interface, 0 means no bandwidth limit for the user.
     */
    public double getAllowedMaxBandwidth(String user) {
        return 0.0;
    }

    /**
     * With false, the interface's rule means notifyNewTables is not called for the user.
     */
    public boolean wantsTablesNotification(String user) {
        return false;
    }

    /**
     * 0 means no frequency limit on the Item for this user.
     */
    public double getAllowedMaxItemFrequency(String user, String item) {
        return 0.0;
    }

    /**
     * 0 means no buffer limit.
     */
    public int getAllowedBufferSize(String user, String item) {
        return 0;
    }

    /**
     * Any mode of any Item is allowed to any user.
     */
    public boolean isModeAllowed(String user, String item, Mode mode) {
        return true;
    }

    public double getMinSourceFrequency(String item) {
        return 0.0;
    }

    /**
     * 0 means no limit on the DISTINCT snapshot length.
     */
    public int getDistinctSnapshotLength(String item) {
        return 0;
    }

    public boolean modeMayBeAllowed(String item, Mode mode) {
        return true;
    }

    /**
     * Empty notification bodies accept the event by returning without throwing; a subclass refuses
     * by throwing CreditsException or NotificationException.
     */
    public void notifyUserMessage(String user, String sessionID, String message) throws CreditsException, NotificationException {
    }

    public void notifyNewSession(String user, String sessionID, Map clientContext) throws CreditsException, NotificationException {
    }

    public void notifySessionClose(String sessionID) throws NotificationException {
    }

    public void notifyNewTables(String user, String sessionID, TableInfo[] tables) throws CreditsException, NotificationException {
    }

    public void notifyTablesClose(String sessionID, TableInfo[] tables) throws NotificationException {
    }

    public void notifyMpnDeviceAccess(String user, String sessionID, MpnDeviceInfo device) throws CreditsException, NotificationException {
    }

    public void notifyMpnSubscriptionActivation(String user, String sessionID, TableInfo table, MpnSubscriptionInfo mpnSubscription) throws CreditsException, NotificationException {
    }

    public void notifyMpnDeviceTokenChange(String user, String sessionID, MpnDeviceInfo device, String newDeviceToken) throws CreditsException, NotificationException {
    }
}
