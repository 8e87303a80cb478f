package com.soldanor.adapters.proxy.data;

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
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * The Data Adapter whose logic lives in a Remote Server: init, subscribe and unsubscribe become
 * requests on the requests/replies channel; the events of the subscribed Items come back as
 * notifications, on the same channel or on a notifications channel of their own, and are passed
 * to the listener, in the order received, on a thread of their own (so that the listener may call
 * this adapter meanwhile). Failures of the channels reach the listener as a failure.
 */
public abstract class RemoteDataProvider extends BaseRemoteProvider implements SmartDataProvider {

    /**
     * Name taken by the adapter when the configuration gives none.
     */
    public static final String DEFAULT_NAME = "DEFAULT";

    protected final DataProviderProtocol dataProviderProtocol = new DataProviderProtocol();

    private volatile ItemEventListener listener;

    /**
     * The server's handle of each subscribed Item, from just before its subscribe request is sent
     * (its events may come before the reply) until its unsubscription; events of other Items are
     * dropped. Handles may be null, hence no concurrent map.
     */
    private final Map<String, Object> handles = Collections.synchronizedMap(new HashMap<>());

    private final Executor notifier = createSerialExecutor("Notifications Handler");

    protected RemoteDataProvider(String loggerSuffix) {
        super(loggerSuffix);
    }

    public void init(Map params, File configDir) throws DataProviderException {
        try {
            baseInit(params, configDir, DEFAULT_NAME);
        } catch (ConfigException e) {
            throw new DataProviderException(e.getMessage());
        }
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Not used: as a smart Data Adapter, this one is subscribed with the server's handle.
     */
    public void subscribe(String item, boolean needsIterator) {
    }

    public void subscribe(String item, Object handle, boolean needsIterator) throws SubscriptionException, FailureException {
        synchronized (handles) {
            if (handles.containsKey(item)) {
                throw new SubscriptionException("Item " + item + " already subscribed on " + _name);
            }
            handles.put(item, handle);
        }
        boolean done = false;
        try {
            dataProviderProtocol.readSubscribe(send(dataProviderProtocol.writeSubscribe(item)));
            done = true;
        } catch (RemotingException e) {
            throw failure(e, "subscribe");
        } finally {
            if (!done) {
                handles.remove(item);
            }
        }
    }

    public void unsubscribe(String item) throws SubscriptionException, FailureException {
        synchronized (handles) {
            if (!handles.containsKey(item)) {
                throw new SubscriptionException("Item " + item + " not subscribed on " + _name);
            }
            handles.remove(item);
        }
        try {
            dataProviderProtocol.readUnsubscribe(send(dataProviderProtocol.writeUnsubscribe(item)));
        } catch (RemotingException e) {
            throw failure(e, "unsubscribe");
        }
    }

    /**
     * The Remote Server closes every snapshot, even an empty one, with an end-of-snapshot.
     */
    public boolean isSnapshotAvailable(String item) {
        return true;
    }

    protected Map<String,String> readRemoteCredentials(String message) throws ProtocolException {
        return dataProviderProtocol.readCredentials(message);
    }

    /**
     * Waits for the credentials that the Remote Server may send first on the notifications
     * channel. The result is null when the first message is something else. When enforced, the
     * wait is subject to the reply timeout.
     */
    protected CompletableFuture<Map<String,String>> getNotifyCredentialsHandler(AuthenticatingNotifyListener notifyListener, boolean enforce) {
        final CompletableFuture<Map<String,String>> future = new CompletableFuture<>();
        if (!supportRemoteCredentials) {
            future.complete(null);
            return future;
        }
        notifyListener.getCredentialsMessage().thenAccept(message -> {
            try {
                future.complete(readRemoteCredentials(message));
            } catch (ProtocolException pe) {
                future.completeExceptionally(pe);
            }
        });
        if (enforce && _timeout >= 0) {
            CompletableFuture.delayedExecutor(_timeout, TimeUnit.MILLISECONDS).execute(() ->
                future.completeExceptionally(new ConnectionException(true, "Timeout while waiting for remote credentials")));
        }
        return future;
    }

    /**
     * Sends the init request with the given parameters and returns the attributes of the reply
     * (null if the Remote Server declares none).
     */
    protected Map<String,String> remoteInit(Map params, RequestSender requestSender)
            throws DataProviderException, GenericRemoteException, ElaborationException, ConnectionException, ProtocolException {
        String reply = requestSender.sendRequestAndGetReply(dataProviderProtocol.writeInit(params));
        return dataProviderProtocol.readInit(reply, supportRemoteProperties);
    }

    /**
     * The loss of a channel in use is a failure of this adapter.
     */
    protected ExceptionListener createExceptionListener() {
        return createExceptionListener(this::notifyFailure);
    }

    private void notifyFailure(Throwable e) {
        ItemEventListener l = listener;
        if (l != null) {
            notifier.execute(() -> l.failure(e));
        }
    }

    /**
     * Parses a notification on the receiving thread, so that a malformed one closes its channel,
     * and passes it on to the listener on the notifications thread.
     */
    private void onNotification(String body) throws ProtocolException {
        String method = methodOf(body);
        String args = argsOf(body);
        Runnable delivery;
        if (method.equals(DataProviderProtocol.METHOD_UPDATE)) {
            DataProviderProtocol.UpdateData data = dataProviderProtocol.readUpdate(args);
            delivery = toItem(data.item, (l, h) -> l.smartUpdate(h, data.event, data.isSnapshot));
        } else if (method.equals(DataProviderProtocol.METHOD_END_OF_SNAPSHOT)) {
            delivery = toItem(dataProviderProtocol.readItemNotify(args, method), (l, h) -> l.smartEndOfSnapshot(h));
        } else if (method.equals(DataProviderProtocol.METHOD_CLEAR_SNAPSHOT)) {
            delivery = toItem(dataProviderProtocol.readItemNotify(args, method), (l, h) -> l.smartClearSnapshot(h));
        } else if (method.equals(DataProviderProtocol.METHOD_DECLARE_FIELD_DIFF_ORDER) && supportFieldDiffOrder) {
            DataProviderProtocol.FieldDiffOrderData data = dataProviderProtocol.readDeclareFieldDiffOrder(args);
            delivery = toItem(data.item, (l, h) -> l.smartDeclareFieldDiffOrder(h, data.algorithms));
        } else if (method.equals(RemotingProtocol.METHOD_FAILURE)) {
            Exception failure = dataProviderProtocol.readFailure(args);
            _log.error("Failure notified by the Remote Server of " + _name + ": " + failure.getMessage());
            notifyFailure(failure);
            return;
        } else {
            throw new ProtocolException("Unexpected notification '" + method + "' from the Remote Server of " + _name);
        }
        notifier.execute(delivery);
    }

    private interface ItemDelivery {
        void deliver(ItemEventListener listener, Object handle);
    }

    /**
     * The delivery of an event of the Item, dropped if the Item is no longer subscribed.
     */
    private Runnable toItem(String item, ItemDelivery delivery) {
        return () -> {
            ItemEventListener l = listener;
            Object handle;
            synchronized (handles) {
                if (l == null || !handles.containsKey(item)) {
                    return;
                }
                handle = handles.get(item);
            }
            delivery.deliver(l, handle);
        };
    }

    private static boolean isNotification(String method) {
        return method.equals(DataProviderProtocol.METHOD_UPDATE)
            || method.equals(DataProviderProtocol.METHOD_END_OF_SNAPSHOT)
            || method.equals(DataProviderProtocol.METHOD_CLEAR_SNAPSHOT)
            || method.equals(DataProviderProtocol.METHOD_DECLARE_FIELD_DIFF_ORDER)
            || method.equals(RemotingProtocol.METHOD_FAILURE);
    }

    /**
     * A listener of notifications only. The notifications received before the initialization is
     * done are held, and passed on when it is.
     */
    protected abstract class NotificationsListener implements MessageListener {

        /**
         * Notifications received before acceptance; null once accepting.
         */
        private List<String> held = new ArrayList<>();

        public boolean isForReplies() {
            return false;
        }

        public boolean isForNotifies() {
            return true;
        }

        public boolean isForRemoteRequests() {
            return false;
        }

        public boolean isNotify(String msgPrefix, String msgBody) {
            return true;
        }

        public boolean isRemoteRequest(String msgPrefix, String msgBody) {
            return false;
        }

        public void onReplyReceived(String msgPrefix, String msgBody) {
            assert false;
        }

        public void onRemoteRequestReceived(String msgPrefix, String msgBody) {
            assert false;
        }

        public synchronized void startAcceptingRemoteMessages() {
            for (String body : held) {
                try {
                    onNotification(body);
                } catch (ProtocolException e) {
                    e.logError(_log, "Error on a notification of the Remote Server of " + _name);
                }
            }
            held = null;
        }

        public synchronized void onNotifyReceived(String msgBody) throws ProtocolException {
            if (held != null) {
                held.add(msgBody);
            } else {
                onNotification(msgBody);
            }
        }
    }

    /**
     * The notifications carried by the requests/replies channel, told apart from the replies by
     * their method.
     */
    protected class NotificationsSubchannelListener extends NotificationsListener {

        public boolean isNotify(String msgPrefix, String msgBody) {
            return isNotification(methodOf(msgBody));
        }
    }

    /**
     * A notifications channel whose first message may be the credentials of the Remote Server.
     */
    protected interface AuthenticatingNotifyListener extends MessageListener {

        /**
         * Completed on the first message: with the message if it is the credentials message,
         * with null otherwise.
         */
        CompletableFuture<String> getCredentialsMessage();
    }

    /**
     * The listener of a notifications channel of its own. When credentials are enforced, a first
     * message other than the credentials is dropped, as the channel is going to be refused.
     */
    protected class NotificationsChannelListener extends NotificationsListener implements AuthenticatingNotifyListener {

        private final boolean enforceCredentials;
        private final CompletableFuture<String> credentialsMessage = new CompletableFuture<>();

        public NotificationsChannelListener(boolean enforceCredentials) {
            this.enforceCredentials = enforceCredentials;
        }

        public CompletableFuture<String> getCredentialsMessage() {
            return credentialsMessage;
        }

        public void onNotifyReceived(String msgBody) throws ProtocolException {
            if (supportRemoteCredentials && !credentialsMessage.isDone()) {
                boolean credentials = DataProviderProtocol.isCredentialsMessage(msgBody);
                credentialsMessage.complete(credentials ? msgBody : null);
                if (credentials || enforceCredentials) {
                    return;
                }
            }
            super.onNotifyReceived(msgBody);
        }
    }
}
