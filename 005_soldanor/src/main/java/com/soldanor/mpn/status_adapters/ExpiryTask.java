package com.soldanor.mpn.status_adapters;

import com.soldanor.init.BaseException;

import java.util.TimerTask;

/**
 * Scheduled to run after a transient period of time, a {@link ExpiryTask} removes the device
 * and all the subscription mappings of its registration from the wrapper's maps.
 */
class ExpiryTask extends TimerTask {

    // the wrapper owning the metadata adapter
    final MpnMetadataProviderWrapper wrapper;
    // the identifier of the device
    final String key;
    // the registration to destroy
    final DeviceRegistration owner;

    /**
     * Creates a task to be executed after the transient period, to remove the registration.
     *
     * @param owner the registration object that spawned the task
     * @param wrapper a link to the wrapper owning the metadata adapter
     * @param key the identifier of the device
     */
    ExpiryTask(DeviceRegistration owner, MpnMetadataProviderWrapper wrapper, String key) {
        this.owner = owner;
        this.wrapper = wrapper;
        this.key = key;
    }

    /**
     * Removes the device entry and the mappings of its subscriptions.
     */
    @Override
    public void run() {

        int stateFlag = BaseException.stateFlag();
        synchronized(owner.wrapper) {
            MpnMetadataProviderWrapper.getDeviceRegistrations(owner.wrapper).remove(key);
            for (String sub : DeviceRegistration.getSubscriptions(owner)) {
                MpnMetadataProviderWrapper.getSubscriptionRegistrations(owner.wrapper).remove(sub);
                if (stateFlag == 0) {
                    break;
                }
            }
        }
    }
}
