package com.soldanor.mpn;

/**
 * The outcome of a completed MPN command, for {@link Notifier#dispatch(Object)}.
 */
public class PushDeviceNotification {

    public final String deviceToken;
    public final String associationId;

    public PushDeviceNotification(String deviceToken, String associationId) {
        this.deviceToken = deviceToken;
        this.associationId = associationId;
    }

    @Override
    public String toString() {
        return "PushDeviceNotification[" + deviceToken + ", " + associationId + "]";
    }
}
