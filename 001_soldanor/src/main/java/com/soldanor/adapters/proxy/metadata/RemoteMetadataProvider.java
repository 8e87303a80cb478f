/*
 * Turns each metadata call into a request on the requests/replies channel: the request is written
 * by metadataProviderProtocol, sent, and the reply is parsed back into a result or an exception,
 * and channel failures leave through failure(...) as unchecked exceptions. Item, user and
 * user-Item data from the replies are kept in synchronized maps, so later queries need no request.
 * Tables are recorded per session when notifyNewTables gets its reply and dropped again on table
 * or session close, and that record decides both final statistics and whether an unsubscription
 * forced by the Remote Server is allowed. The inner listener holds the Remote Server's own FST/FUS
 * requests until startAcceptingRemoteMessages, then answers them one at a time on a serial
 * executor through controlListener.
 */
package com.soldanor.adapters.proxy.metadata;

import com.soldanor.adapters.proxy.BaseRemoteProvider;
import com.soldanor.adapters.proxy.ConfigException;
import com.soldanor.adapters.proxy.ConnectionException;
import com.soldanor.adapters.proxy.ElaborationException;
import com.soldanor.adapters.proxy.GenericRemoteException;
import com.soldanor.adapters.proxy.ProtocolException;
import com.soldanor.adapters.proxy.RemotingException;
import com.soldanor.adapters.proxy.RemotingProtocol;
import com.soldanor.adapters.proxy.request_reply.ExceptionListener;
import com.soldanor.adapters.proxy.request_reply.MessageListener;
import com.soldanor.adapters.proxy.request_reply.RequestSender;
import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataControlListener;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.MpnSubscriptionInfo;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.TableInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The Metadata Adapter whose logic lives in a Remote Server: each call becomes a request on the
 * requests/replies channel, answered by the Remote Server. The data of Items, users and
 * user-Items are asked once and kept; the Tables told to the Remote Server are kept until closed,
 * with what it asked for them. Failures of the channel reach the caller as RuntimeExceptions.
 */
public abstract class RemoteMetadataProvider extends BaseRemoteProvider implements MetadataProvider {

    /**
     * Name taken by the adapter when the configuration gives none.
     */
    public static final String DEFAULT_NAME = "DEFAULT";

    /**
     * Holds no per-call state in this class: it both writes each outgoing request and reads each
     * reply, and the inner listener uses it for remote requests too.
     */
    protected final MetadataProviderProtocol metadataProviderProtocol = new MetadataProviderProtocol();

    /**
     * Written by setListener and read from the remote request executor thread, hence volatile;
     * readers copy it to a local first so that the null check and the call see the same value.
     */
    private volatile MetadataControlListener controlListener;

    // keys may be null (e.g. an anonymous user), hence no concurrent maps
    private final Map<String, UserData> usersData = Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled by getItemData and never cleared in this class, so an Item's data is asked for at
     * most once per successful reply.
     */
    private final Map<String, ItemData> itemsData = Collections.synchronizedMap(new HashMap<>());
    /**
     * Two levels, user then Item; the inner maps are synchronized too, because getUserItemData
     * adds to them without holding the outer lock.
     */
    private final Map<String, Map<String, UserItemData>> userItemsData = Collections.synchronizedMap(new HashMap<>());
    /**
     * Session id to window index to the TablesData of the NNT reply that announced that Table;
     * filled by notifyNewTables, emptied by notifyTablesClose and notifySessionClose, read by
     * forceUnsubscription.
     */
    private final Map<String, Map<Integer, TablesData>> tablesData = Collections.synchronizedMap(new HashMap<>());

    /**
     * Data of an Item, as answered to a GIT request.
     */
    public static class ItemData {
        /**
         * Returned as is by getDistinctSnapshotLength.
         */
        public int distinctSnapshotLength;
        public double minSourceFrequency;
        public Mode[] allowedModes;
    }

    /**
     * Data of a user, as answered to a NUS or NUA request.
     */
    public static class UserData {
        /**
         * Returned as is by getAllowedMaxBandwidth; a user with no entry gets 0.0 there instead.
         */
        public double allowedMaxBandwidth;
        public boolean wantsTablesNotification;
    }

    /**
     * Data of an Item for a user, as answered to a GUI request.
     */
    public static class UserItemData {
        public int allowedBufferSize;
        public double allowedMaxItemFrequency;
        public Mode[] allowedModes;
    }

    /**
     * Data of a new session, as answered to a NNS request.
     */
    public static class SessionData {
        public boolean withTimeToLive;
        public int timeToLive;
    }

    /**
     * Data of new Tables, as answered to a NNT request.
     */
    public static class TablesData {
        /**
         * Checked by forceUnsubscription: a recorded Table with this false makes a FUS request
         * fail with IllegalStateException.
         */
        public boolean enableUnsubscription;
        /**
         * Every closed Table must carry this as true for notifyTablesClose to ask for final
         * statistics.
         */
        public boolean wantsFinalStatistics;
    }

    protected RemoteMetadataProvider(String loggerSuffix) {
        super(loggerSuffix);
    }

    public void init(Map params, File configDir) throws MetadataProviderException {
        try {
            // DEFAULT_NAME is passed as the fallback name; a ConfigException reaches the caller as
            // a MetadataProviderException carrying only its message, so its cause is not kept.
            baseInit(params, configDir, DEFAULT_NAME);
        } catch (ConfigException e) {
            throw new MetadataProviderException(e.getMessage());
        }
    }

    public void setListener(MetadataControlListener listener) {
        // Just stored; forceSessionTermination and forceUnsubscription read it only when a remote
        // request arrives, and throw if it is still null then.
        controlListener = listener;
    }

    protected Map<String,String> readRemoteCredentials(String message) throws ProtocolException {
        return metadataProviderProtocol.readCredentials(message);
    }

    /**
     * Sends the init request with the given parameters and returns the attributes of the reply
     * (null if the Remote Server declares none).
     */
    protected Map<String,String> remoteInit(Map params, RequestSender requestSender)
            throws MetadataProviderException, GenericRemoteException, ElaborationException, ConnectionException, ProtocolException {
        String reply = requestSender.sendRequestAndGetReply(metadataProviderProtocol.writeInit(params));
        // How the reply is parsed depends on the supportRemoteProperties flag of the base
        // provider.
        return metadataProviderProtocol.readInit(reply, supportRemoteProperties);
    }

    /**
     * Closing is all that the loss of the channel in use takes.
     */
    protected ExceptionListener createExceptionListener() {
        // Passes an empty callback to the base overload, so no extra action is added on a channel
        // failure.
        return createExceptionListener(exception -> { });
    }

    public void notifyUser(String user, String password, Map httpHeaders) throws AccessException, CreditsException {
        // The plain form uses the non-auth protocol variant (authVersion false) with no client
        // principal.
        notifyUser(user, password, httpHeaders, false, null);
    }

    public void notifyUser(String user, String password, Map httpHeaders, String clientPrincipal) throws AccessException, CreditsException {
        // The principal form always uses the auth variant, even when clientPrincipal is null.
        notifyUser(user, password, httpHeaders, true, clientPrincipal);
    }

    private void notifyUser(String user, String password, Map httpHeaders, boolean authVersion, String clientPrincipal) throws AccessException, CreditsException {
        try {
            String reply = send(metadataProviderProtocol.writeNotifyUser(user, password, httpHeaders, null, authVersion, clientPrincipal));
            // Stored only after a reply was read; it replaces any earlier entry for the same user,
            // and a failing request leaves the old entry in place.
            usersData.put(user, metadataProviderProtocol.readNotifyUser(reply, authVersion, supportResourceException));
        } catch (RemotingException e) {
            throw failure(e, "notifyUser");
        }
    }

    public String[] getItems(String user, String sessionID, String group) throws ItemsException {
        try {
            // The reply is parsed by readGetItems; nothing from it is cached.
            return metadataProviderProtocol.readGetItems(send(metadataProviderProtocol.writeGetItems(user, sessionID, group)));
        } catch (RemotingException e) {
            throw failure(e, "getItems");
        }
    }

    public String[] getSchema(String user, String sessionID, String group, String schema) throws ItemsException, SchemaException {
        try {
            return metadataProviderProtocol.readGetSchema(send(metadataProviderProtocol.writeGetSchema(user, sessionID, group, schema)));
        } catch (RemotingException e) {
            throw failure(e, "getSchema");
        }
    }

    /**
     * Asks the Remote Server for the data of the Item on first use.
     */
    protected ItemData getItemData(String item) {
        // The get and the later put are separate steps, so two first calls for the same Item at
        // once may each send a request; the reply stored last is the one kept.
        ItemData data = itemsData.get(item);
        if (data == null) {
            try {
                // The request names a single Item, so single() requires exactly one entry back;
                // any other count throws ProtocolException, which the catch below turns into an
                // unchecked failure like any channel error.
                data = single(metadataProviderProtocol.readGetItemData(send(metadataProviderProtocol.writeGetItemData(new String[] { item }))), MetadataProviderProtocol.METHOD_GET_ITEM_DATA);
            } catch (RemotingException e) {
                throw failure(e, "getItemData");
            }
            // Stored only on success, so after a failure the next call asks again.
            itemsData.put(item, data);
        }
        return data;
    }

    /**
     * Asks the Remote Server for the data of the Item for the user on first use.
     */
    protected UserItemData getUserItemData(String user, String item) {
        // computeIfAbsent on a synchronized map runs under its lock, so each user gets exactly one
        // inner map even with concurrent first calls.
        Map<String, UserItemData> userData = userItemsData.computeIfAbsent(user, u -> Collections.synchronizedMap(new HashMap<>()));
        UserItemData data = userData.get(item);
        if (data == null) {
            try {
                data = single(metadataProviderProtocol.readGetUserItemData(send(metadataProviderProtocol.writeGetUserItemData(user, new String[] { item }))), MetadataProviderProtocol.METHOD_GET_USER_ITEM_DATA);
            } catch (RemotingException e) {
                throw failure(e, "getUserItemData");
            }
            // As for Items: stored only after a good reply, and concurrent first calls for the
            // same pair may each send a request.
            userData.put(item, data);
        }
        return data;
    }

    /**
     * The one entry of a reply to a request for one Item.
     */
    private static <T> T single(T[] datas, String method) throws ProtocolException {
        // E.g. a reply with two entries throws a message ending in ": 2", prefixed by the method
        // name passed in.
        if (datas.length != 1) {
            throw new ProtocolException("Unexpected number of entries in a " + method + " reply: " + datas.length);
        }
        return datas[0];
    }

    /**
     * Compares by reference (==), so only the very same Mode instance counts; a null array, as a
     * reply may leave allowedModes, yields false.
     */
    private static boolean contains(Mode[] modes, Mode mode) {
        if (modes != null) {
            for (Mode m : modes) {
                if (m == mode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Known once notifyUser has been called for the user; no limit before.
     */
    public double getAllowedMaxBandwidth(String user) {
        UserData data = usersData.get(user);
        // Reflects the latest successful notifyUser for the user, whichever of the two forms was
        // used.
        return data != null ? data.allowedMaxBandwidth : 0.0;
    }

    /**
     * Known once notifyUser has been called for the user; false before.
     */
    public boolean wantsTablesNotification(String user) {
        UserData data = usersData.get(user);
        return data != null && data.wantsTablesNotification;
    }

    public double getAllowedMaxItemFrequency(String user, String item) {
        // On the first call for a user and Item this sends a GUI request and may throw an
        // unchecked failure; later calls read the cache.
        return getUserItemData(user, item).allowedMaxItemFrequency;
    }

    public int getAllowedBufferSize(String user, String item) {
        return getUserItemData(user, item).allowedBufferSize;
    }

    public boolean isModeAllowed(String user, String item, Mode mode) {
        return contains(getUserItemData(user, item).allowedModes, mode);
    }

    /**
     * Same pattern as the per-user getters but keyed only by Item, through getItemData.
     */
    public double getMinSourceFrequency(String item) {
        return getItemData(item).minSourceFrequency;
    }

    public int getDistinctSnapshotLength(String item) {
        return getItemData(item).distinctSnapshotLength;
    }

    public boolean modeMayBeAllowed(String item, Mode mode) {
        return contains(getItemData(item).allowedModes, mode);
    }

    public void notifyUserMessage(String user, String sessionID, String message) throws CreditsException, NotificationException {
        try {
            metadataProviderProtocol.readNotifyUserMessage(send(metadataProviderProtocol.writeNotifyUserMessage(user, sessionID, message)));
        } catch (RemotingException e) {
            throw failure(e, "notifyUserMessage");
        }
    }

    public void notifyNewSession(String user, String sessionID, Map clientContext) throws CreditsException, NotificationException {
        try {
            // The reply is parsed according to supportSessionData and then dropped; only an
            // exception from it reaches the caller.
            metadataProviderProtocol.readNotifyNewSession(send(metadataProviderProtocol.writeNotifyNewSession(user, sessionID, clientContext, null)), supportSessionData);
        } catch (RemotingException e) {
            throw failure(e, "notifyNewSession");
        }
    }

    public void notifySessionClose(String sessionID) throws NotificationException {
        // Removed before the request is sent, so even if it fails the session's Tables are
        // forgotten and a later FUS for them returns false.
        tablesData.remove(sessionID);
        try {
            metadataProviderProtocol.readNotifySessionClose(send(metadataProviderProtocol.writeNotifySessionClose(sessionID)));
        } catch (RemotingException e) {
            throw failure(e, "notifySessionClose");
        }
    }

    public void notifyNewTables(String user, String sessionID, TableInfo[] tables) throws CreditsException, NotificationException {
        TablesData data;
        try {
            // One reply covers every Table of the call, so all of them share the same TablesData
            // object.
            data = metadataProviderProtocol.readNotifyNewTables(send(metadataProviderProtocol.writeNotifyNewTables(user, sessionID, tables, supportExtendedTableInfo)), supportTableData);
        } catch (RemotingException e) {
            throw failure(e, "notifyNewTables");
        }
        // Runs only after a good reply; e.g. Tables with window indices 3 and 4 both map to that
        // one object, and a repeated index replaces the earlier entry.
        Map<Integer, TablesData> sessionTables = tablesData.computeIfAbsent(sessionID, s -> Collections.synchronizedMap(new HashMap<>()));
        for (TableInfo table : tables) {
            sessionTables.put(table.getWinIndex(), data);
        }
    }

    /**
     * Final statistics are sent when the Remote Server asked for them on all the Tables and the
     * Tables carry them.
     */
    public void notifyTablesClose(String sessionID, TableInfo[] tables) throws NotificationException {
        Map<Integer, TablesData> sessionTables = tablesData.get(sessionID);
        // An empty array never asks for final statistics; otherwise it starts true and any single
        // Table can turn it off.
        boolean wantsFinalStatistics = tables.length > 0;
        for (TableInfo table : tables) {
            // The loop does not stop once the flag is false, so every closed Table's entry is
            // removed; e.g. of two Tables where only one was asked for statistics, both entries go
            // and the flag ends false.
            TablesData data = sessionTables != null ? sessionTables.remove(table.getWinIndex()) : null;
            if (data == null || !data.wantsFinalStatistics || table.getSubscriptionStatistics() == null) {
                // A Table never recorded, for instance because its NNT request failed, counts like
                // one that did not ask.
                wantsFinalStatistics = false;
            }
        }
        try {
            // Sent whatever the flag is; the flag only tells the writer whether to include the
            // statistics.
            metadataProviderProtocol.readNotifyTablesClose(send(metadataProviderProtocol.writeNotifyTablesClose(sessionID, tables, supportExtendedTableInfo, wantsFinalStatistics)));
        } catch (RemotingException e) {
            throw failure(e, "notifyTablesClose");
        }
    }

    public void notifyMpnDeviceAccess(String user, String sessionID, MpnDeviceInfo device) throws CreditsException, NotificationException {
        try {
            metadataProviderProtocol.readNotifyMpnDeviceAccess(send(metadataProviderProtocol.writeNotifyMpnDeviceAccess(user, sessionID, device)));
        } catch (RemotingException e) {
            throw failure(e, "notifyMpnDeviceAccess");
        }
    }

    public void notifyMpnSubscriptionActivation(String user, String sessionID, TableInfo table, MpnSubscriptionInfo mpnSubscription) throws CreditsException, NotificationException {
        try {
            metadataProviderProtocol.readNotifyMpnSubscriptionActivation(send(metadataProviderProtocol.writeNotifyMpnSubscriptionActivation(user, sessionID, table, mpnSubscription, supportExtendedTableInfo)));
        } catch (RemotingException e) {
            throw failure(e, "notifyMpnSubscriptionActivation");
        }
    }

    public void notifyMpnDeviceTokenChange(String user, String sessionID, MpnDeviceInfo device, String newDeviceToken) throws CreditsException, NotificationException {
        try {
            metadataProviderProtocol.readNotifyMpnDeviceTokenChange(send(metadataProviderProtocol.writeNotifyMpnDeviceTokenChange(user, sessionID, device, newDeviceToken)));
        } catch (RemotingException e) {
            throw failure(e, "notifyMpnDeviceTokenChange");
        }
    }

    /**
     * Passes the request of the Remote Server to the server side; a refusal throws.
     */
    protected void forceSessionTermination(MetadataProviderProtocol.ForceSessionTerminationData data) {
        // A missing listener throws, and the remote request handler answers that as a refusal.
        MetadataControlListener listener = controlListener;
        if (listener == null) {
            throw new IllegalStateException("No server listener available on " + _name);
        }
        // withCause picks the overload that also passes the cause code and message.
        if (data.withCause) {
            listener.forceSessionTermination(data.sessionId, data.causeCode, data.causeMessage);
        } else {
            listener.forceSessionTermination(data.sessionId);
        }
    }

    /**
     * Passes the request of the Remote Server to the server side, for a Table that the Remote
     * Server enabled for unsubscription. Returns false for a Table not open (or not told).
     */
    protected boolean forceUnsubscription(MetadataProviderProtocol.ForceUnsubscriptionData data) {
        Map<Integer, TablesData> sessionTables = tablesData.get(data.sessionId);
        // Both levels may be missing, e.g. after notifySessionClose removed the whole session.
        TablesData table = sessionTables != null ? sessionTables.get(data.winIndex) : null;
        if (table == null) {
            return false;
        }
        // The Table is known but its NNT reply did not enable this, so the request is refused
        // rather than answered false.
        if (!table.enableUnsubscription) {
            throw new IllegalStateException("Unsubscription not enabled for table " + data.winIndex + " of session " + data.sessionId);
        }
        MetadataControlListener listener = controlListener;
        if (listener == null) {
            throw new IllegalStateException("No server listener available on " + _name);
        }
        // Checks run in order: unknown Table (false), not enabled (throw), then missing listener
        // (throw).
        listener.forceUnsubscription(data.sessionId, data.winIndex);
        return true;
    }

    /**
     * Handles what the Remote Server sends on its own on the requests/replies channel: requests
     * to close sessions (FST) or Tables (FUS), answered on the same channel, and failure notices.
     * They are held until the initialization is done, then handled in order on a thread of their
     * own, so that the server side may call this adapter meanwhile.
     */
    protected class RepliesChannelRemoteRequestsListener implements MessageListener {

        /**
         * A serial executor, so accepted requests are answered one after another in arrival order
         * while the thread that delivers them is free.
         */
        private final Executor executor = createSerialExecutor("Remote Request Handler");

        /**
         * Requests received before acceptance; null once accepting.
         */
        private List<String[]> heldRequests = new ArrayList<>();

        /**
         * Replies go elsewhere; this listener takes failure notices and remote requests.
         */
        public boolean isForReplies() {
            return false;
        }

        public boolean isForNotifies() {
            return true;
        }

        public boolean isForRemoteRequests() {
            return true;
        }

        /**
         * Synchronized with onRemoteRequestReceived, so no request can slip in between replaying
         * the held ones and setting the list to null; held requests are queued in arrival order
         * ahead of any later one.
         */
        public synchronized void startAcceptingRemoteMessages() {
            for (String[] request : heldRequests) {
                executeRemoteRequest(request[0], request[1]);
            }
            heldRequests = null;
        }

        public boolean isNotify(String msgPrefix, String msgBody) {
            // Only failure messages count as notifies here.
            return methodOf(msgBody).equals(RemotingProtocol.METHOD_FAILURE);
        }

        public boolean isRemoteRequest(String msgPrefix, String msgBody) {
            String method = methodOf(msgBody);
            // Only the FST and FUS methods are taken as remote requests, and answerRemoteRequest
            // relies on that.
            return method.equals(MetadataProviderProtocol.METHOD_FORCE_SESSION_TERMINATION)
                || method.equals(MetadataProviderProtocol.METHOD_FORCE_UNSUBSCRIPTION);
        }

        public void onReplyReceived(String msgPrefix, String msgBody) {
            // isForReplies returns false, so reaching here trips the assertion when assertions are
            // enabled.
            assert false;
        }

        public void onNotifyReceived(String msgBody) throws ProtocolException {
            // The failure is only logged; no state of this adapter changes.
            Exception failure = metadataProviderProtocol.readFailure(argsOf(msgBody));
            _log.error("Failure notified by the Remote Server of " + _name + ": " + failure.getMessage());
        }

        public synchronized void onRemoteRequestReceived(String msgPrefix, String msgBody) {
            if (heldRequests != null) {
                // The prefix is kept with the body because it later serves as the request id of
                // the response.
                heldRequests.add(new String[] { msgPrefix, msgBody });
            } else {
                executeRemoteRequest(msgPrefix, msgBody);
            }
        }

        private void executeRemoteRequest(String requestId, String body) {
            executor.execute(() -> {
                // Runs on the executor, so a listener call that calls back into this adapter does
                // not hold up message delivery.
                String reply = answerRemoteRequest(methodOf(body), argsOf(body));
                getRequestSender().sendResponse(reply, requestId);
            });
        }

        private String answerRemoteRequest(String method, String args) {
            // Any method other than FST is handled as FUS, which holds because isRemoteRequest
            // admits only the two.
            boolean termination = method.equals(MetadataProviderProtocol.METHOD_FORCE_SESSION_TERMINATION);
            try {
                // Two layers: a RuntimeException from handling, such as IllegalStateException, is
                // a refusal answered with an Exc reply carrying its message; a ProtocolException
                // or ElaborationException, including one raised while writing that Exc reply,
                // leads to the generic Error reply.
                try {
                    if (termination) {
                        forceSessionTermination(metadataProviderProtocol.readForceSessionTermination(args));
                        return metadataProviderProtocol.writeForceSessionTerminationOk();
                    } else {
                        boolean done = forceUnsubscription(metadataProviderProtocol.readForceUnsubscription(args));
                        // done is false when the Table was not recorded, and that is still an Ok
                        // reply.
                        return metadataProviderProtocol.writeForceUnsubscriptionOk(done);
                    }
                } catch (RuntimeException e) {
                    _log.warn("Request " + method + " of the Remote Server of " + _name + " refused: " + e.getMessage());
                    if (termination) {
                        return metadataProviderProtocol.writeForceSessionTerminationExc(e.getMessage());
                    } else {
                        return metadataProviderProtocol.writeForceUnsubscriptionExc(e.getMessage());
                    }
                }
            } catch (ProtocolException | ElaborationException e) {
                // logError is the exception's own method and takes the logger and context text.
                e.logError(_log, "Error on request " + method + " of the Remote Server of " + _name);
                if (termination) {
                    return metadataProviderProtocol.writeForceSessionTerminationError();
                } else {
                    return metadataProviderProtocol.writeForceUnsubscriptionError();
                }
            }
        }
    }
}
