package com.soldanor.mpndb.enums;

/**
 * The status of a stored subscription.
 */
public enum SubscriptionStatus {
    Active,
    Triggered
}
