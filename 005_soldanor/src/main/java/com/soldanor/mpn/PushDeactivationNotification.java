package com.soldanor.mpn;

/**
 * The outcome of a completed MPN command, for {@link Notifier#dispatch(Object)}.
 */
public class PushDeactivationNotification {

    public final String deviceToken;

    public PushDeactivationNotification(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public String toString() {
        return "PushDeactivationNotification[" + deviceToken + "]";
    }
}
