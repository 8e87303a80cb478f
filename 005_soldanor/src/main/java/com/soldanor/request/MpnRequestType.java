package com.soldanor.request;

/**
 * The kinds of the MPN requests under the name that the request parsing reads them by: the
 * {@link RequestType} values.
 */
public final class MpnRequestType {

    public static final RequestType ActivateSubscription = RequestType.ActivateSubscription;
    public static final RequestType ModifySubscription = RequestType.ModifySubscription;

    private MpnRequestType() {
    }
}
