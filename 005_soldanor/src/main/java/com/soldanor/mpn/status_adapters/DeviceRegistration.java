package com.soldanor.mpn.status_adapters;

import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

/**
 * Represents a device transiently known to the metadata adapter.
 * Unless a subscription is added, the registration is removed one minute after its creation.
 */
class DeviceRegistration {

    // the identifier of the device registered
    public final String deviceId;
    // the wrapper of the metadata provider
    final MpnMetadataProviderWrapper wrapper;
    // the identifiers of the subscriptions known for this device
    private final Set<String> subscriptions;
    // the deadline task of the registration
    private TimerTask expiryTask;
    public boolean active;

    /**
     * Creates a new registration for the given device.
     *
     * @param wrapper link to the wrapper of this metadata class
     * @param deviceId device identifier of the device to register
     */
    public DeviceRegistration(MpnMetadataProviderWrapper wrapper, String deviceId) {

        this.wrapper = wrapper ;
        this.deviceId = deviceId;
        this.subscriptions = new HashSet<String>();
        expiryTask = new ExpiryTask(this, wrapper, deviceId);
        MpnMetadataProviderWrapper.getTimer(wrapper).schedule(expiryTask, 60000L); // set the transient deadline
    }

    /**
     * Add the subscription to the internal list of (locally) known subscriptions for this device.
     * <br/> The pending expiry of the registration is cancelled.
     *
     * @param subscriptionId subscription identifier to add
     */
    public void addSubscription(String subscriptionId) {

        expiryTask.cancel(); // don't erase, this device just performed a subscription!
        synchronized(this) {
            subscriptions.add(subscriptionId);
        }
        synchronized(wrapper) {
            MpnMetadataProviderWrapper.getSubscriptionRegistrations(wrapper).put(subscriptionId, this);
        }
    }

    /**
     * Removes the subscription from the local subscription list, if there, and in addition from the mapping in the repository.
     * If the last subscription was removed, erases the context of the device as well.
     *
     * @param subscriptionId subscription identifier to remove
     */
    public void removeSubscription(String subscriptionId) {

        int ofSubscriptions;
        synchronized(this) {
            subscriptions.remove(subscriptionId);
            ofSubscriptions = subscriptions.size();
        }
        synchronized(wrapper) {
            MpnMetadataProviderWrapper.getSubscriptionRegistrations(wrapper).remove(subscriptionId); // may be absent
            if (ofSubscriptions == 0) { // no more subscriptions: clear context for device
                MpnMetadataProviderWrapper.getDeviceRegistrations(wrapper).remove(deviceId);
            }
        }
    }

    /**
     * @return A registration's local collection of known subscriptions
     */
    static Set<String> getSubscriptions(DeviceRegistration registration) {
        return registration.subscriptions;
    }
}
