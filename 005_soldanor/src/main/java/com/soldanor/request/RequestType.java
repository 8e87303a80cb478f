package com.soldanor.request;

/**
 * The kinds of the MPN requests, as the store keeps them in
 * {@link com.soldanor.mpndb.enums.CommandType}.
 */
public enum RequestType {
    RegisterDevice,
    SuspendDevice,
    ActivateSubscription,
    ModifySubscription,
    LookupSubscription,
    DeactivateSubscriptions,
    ResetBadge,
    IncrementBadge,
    MarkAsTriggered
}
