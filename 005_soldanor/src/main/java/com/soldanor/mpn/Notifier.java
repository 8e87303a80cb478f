package com.soldanor.mpn;

import com.soldanor.init.Logger;
import com.soldanor.mpn.notifications.NotificationException;
import com.soldanor.mpn.task.CommandRecord;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.StoreException;
import com.soldanor.mpndb.StoredRecord;
import com.soldanor.mpndb.beans.Device;

import java.util.function.Consumer;

/**
 * Tells of the outcome of the completed MPN commands, and turns the commands they leave pending
 * into the status events of the devices and subscriptions.
 */
public class Notifier {

    private static final Logger logger = Logger.getLogger("com.soldanor.mpn.notifier");

    private final MpnDatabase store;
    private final Consumer<Event> listener;

    /**
     * @param listener receives the status events
     */
    public Notifier(MpnDatabase store, Consumer<Event> listener) {
        this.store = store;
        this.listener = listener;
    }

    /**
     * Tells of the outcome of a completed command.
     */
    public static void dispatch(Object notification) {
        logger.info("MPN command completed: " + notification);
    }

    /**
     * Hands on the status event of a pending command; a registered device's details are read in
     * the transaction. Commands on badges, lookups and triggers change no status.
     */
    public void processCommand(StoredRecord tr, CommandRecord command) throws NotificationException {
        String deviceId = command.getDeviceId();
        switch (command.getCommandType()) {
            case RegisterDevice:
                Device device;
                try {
                    device = store.get(tr, Device.class, deviceId);
                } catch (StoreException e) {
                    throw new NotificationException("Cannot read device " + deviceId, e);
                }
                if (device == null) {
                    throw new NotificationException("No device " + deviceId, null);
                }
                listener.accept(new DeviceRegisteredEvent(deviceId, device.getPlatform(), device.getDeviceToken(), device.getAppId()));
                break;
            case SuspendDevice:
                listener.accept(new DeviceSuspendedEvent(deviceId));
                break;
            case ActivateSubscription:
                listener.accept(new Event(EventType.SUBSCRIPTION_ACTIVATED, deviceId, command.getSubscriptionId()));
                break;
            case ModifySubscription:
                listener.accept(new Event(EventType.SUBSCRIPTION_CHANGED, deviceId, command.getSubscriptionId()));
                break;
            case DeactivateSubscriptions:
                listener.accept(new Event(EventType.SUBSCRIPTION_DEACTIVATED, deviceId, command.getSubscriptionId()));
                break;
            default:
                break;
        }
    }
}
