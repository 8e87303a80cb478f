/*
 * Maps each CredentialType ordinal to a case number (development 1, production 2, test 3); any
 * other slot keeps the array default of 0.
 */
package com.soldanor.mpn.apns;

class EnvironmentMap {
    static final int[] environmentOrdinals;
    static {
        environmentOrdinals = new int[CredentialType.values().length];
        try { environmentOrdinals[CredentialType.development.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { environmentOrdinals[CredentialType.production.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { environmentOrdinals[CredentialType.test.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    }
}
