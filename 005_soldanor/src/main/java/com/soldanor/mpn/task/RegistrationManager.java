/*
 * Queues the MPN commands of client sessions and records, for each, the status-change command to
 * process after it. submit marks the session submitted, then hands the executor a PushTask that
 * carries the session's device, the token and the replace flag. The static helpers share the store
 * and the notifier through the package-level getters. Each helper first appends a CommandRecord
 * for the session's device through pending, then returns whatever answer the client gets, if any.
 */
package com.soldanor.mpn.task;

import com.soldanor.mpn.Notifier;
import com.soldanor.mpn.services.errors.ServiceException;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.StoredRecord;
import com.soldanor.mpndb.enums.CommandType;
import com.soldanor.protocol.DeviceToStoreAssociation;
import com.soldanor.protocol.ProcessingException;
import com.soldanor.protocol.Response;
import com.soldanor.protocol.StoreActivationResponse;

import java.util.Collections;
import java.util.concurrent.Executor;

/**
 * Carries out the MPN commands of the client sessions, each as a {@link PushTask} on the MPN
 * executor, in a transaction of the store. A command leaves the status change that it makes
 * among its session's pending commands, which the notifier processes once the command completes.
 */
public class RegistrationManager {

    private final MpnDatabase store;
    private final Notifier notifier;
    private final Executor executor;

    public RegistrationManager(MpnDatabase store, Notifier notifier, Executor executor) {
        this.store = store;
        this.notifier = notifier;
        this.executor = executor;
    }

    /**
     * Queues the session's command.
     *
     * @param token the device token that the command concerns
     * @param replace whether the command replaces what the device had
     */
    public void submit(ClientSession session, String token, boolean replace) {
        // The session is marked submitted before the task is queued, so the task never sees a
        // session that is not yet submitted.
        session.submit();
        // The device is read from the session once, here, and handed to the task alongside the
        // token and the replace flag.
        executor.execute(new PushTask(this, session, session.getDevice(), token, replace));
    }

    static MpnDatabase getStore(RegistrationManager manager) {
        return manager.store;
    }

    static Notifier getNotifier(RegistrationManager manager) {
        return manager.notifier;
    }

    /**
     * Every helper calls this first, so a session without a device id fails with ServiceException
     * before anything is recorded or any response is built.
     */
    private static void pending(ClientSession session, CommandType type) throws ServiceException {
        if (session.getDeviceId() == null) {
            throw new ServiceException("No device in session " + session.getId());
        }
        // Records are appended in call order, the order that getPendingCommands gives back; the
        // third argument is null.
        session.getPendingCommands().add(new CommandRecord(type, session.getDeviceId(), null));
    }

    static void registerDevice(RegistrationManager manager, StoredRecord tr, String token, ClientSession session)
            throws ServiceException {
        pending(session, CommandType.RegisterDevice);
    }

    /**
     * Records RegisterDevice, the same type as a first registration, then returns the new token
     * from the registration parameters, paired with 0.
     */
    static TokenChange updateDeviceToken(RegistrationManager manager, StoredRecord tr, String token, ClientSession session)
            throws ServiceException {
        pending(session, CommandType.RegisterDevice);
        return new TokenChange(session.getDevice().getNewDeviceToken(), 0);
    }

    /**
     * Deactivating a device and deactivating a store both record DeactivateSubscriptions for the
     * session's device and return nothing.
     */
    static void deactivate(RegistrationManager manager, StoredRecord tr, String token, ClientSession session)
            throws ServiceException {
        pending(session, CommandType.DeactivateSubscriptions);
    }

    static void deactivateStore(RegistrationManager manager, StoredRecord tr, String token, ClientSession session)
            throws ServiceException {
        pending(session, CommandType.DeactivateSubscriptions);
    }

    /**
     * @param set whether the subscriptions are set anew rather than added to
     */
    static Response updateSubscriptions(RegistrationManager manager, StoredRecord tr, String token, boolean replace,
            boolean set, ClientSession session) throws ServiceException, ProcessingException {
        pending(session, CommandType.ModifySubscription);
        // The flag is true exactly when the device parameters carry a tag, so an untagged device
        // gives false; the token is returned unchanged.
        return new DeviceToStoreAssociation(session.getDevice().getTag() != null, token);
    }

    /**
     * Records the same type as registerDevice, and also answers with the association, built as in
     * updateSubscriptions.
     */
    static Response register(RegistrationManager manager, StoredRecord tr, String token, ClientSession session)
            throws ServiceException {
        pending(session, CommandType.RegisterDevice);
        return new DeviceToStoreAssociation(session.getDevice().getTag() != null, token);
    }

    static StoreActivationResponse activateStore(RegistrationManager manager, StoredRecord tr, String token,
            ClientSession session) throws ServiceException {
        pending(session, CommandType.ActivateSubscription);
        // The response is always built from an empty list.
        return new StoreActivationResponse(Collections.emptyList());
    }

    /**
     * This method and activateStoreDevice do the same thing: they record ActivateSubscription and
     * answer with the association.
     */
    static Response activate(RegistrationManager manager, StoredRecord tr, String token, ClientSession session)
            throws ServiceException {
        pending(session, CommandType.ActivateSubscription);
        return new DeviceToStoreAssociation(session.getDevice().getTag() != null, token);
    }

    static Response activateStoreDevice(RegistrationManager manager, StoredRecord tr, String token, ClientSession session)
            throws ServiceException {
        pending(session, CommandType.ActivateSubscription);
        return new DeviceToStoreAssociation(session.getDevice().getTag() != null, token);
    }
}
