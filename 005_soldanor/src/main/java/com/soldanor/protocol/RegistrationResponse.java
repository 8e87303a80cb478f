package com.soldanor.protocol;

/**
 * The answer to a device registration: the device's token, whether it replaced an older one, and
 * how many subscriptions moved to a new token.
 */
public class RegistrationResponse implements Response {

    public final String token;
    public final boolean replaced;
    public final int count;

    public RegistrationResponse(String token, boolean replaced, int count) {
        this.token = token;
        this.replaced = replaced;
        this.count = count;
    }
}
