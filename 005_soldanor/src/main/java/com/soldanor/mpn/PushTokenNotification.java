package com.soldanor.mpn;

/**
 * The outcome of a completed MPN command, for {@link Notifier#dispatch(Object)}.
 */
public class PushTokenNotification {

    public final String token;

    public PushTokenNotification(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "PushTokenNotification[" + token + "]";
    }
}
