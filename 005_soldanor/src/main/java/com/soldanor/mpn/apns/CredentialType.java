package com.soldanor.mpn.apns;

/**
 * How an application's notifications are delivered: with a client certificate on one connection or
 * on a pool of them, or not at all; and the APNs environments (see EnvironmentMap).
 */
public enum CredentialType {
    CERTIFICATE_PROVIDER,
    POOLED_CERTIFICATE_PROVIDER,
    NO_DELIVERY,
    development,
    production,
    test
}
