package com.soldanor.mpndb.enums;

/**
 * The kind of a stored command: the requests that a module carries out on devices and
 * subscriptions.
 */
public enum CommandType {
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
