package com.soldanor.mpn.task;

/**
 * The outcome of a change of a device's token: the new token, and how many subscriptions moved to it.
 */
class TokenChange {

    final String newToken;
    final int count;

    TokenChange(String newToken, int count) {
        this.newToken = newToken;
        this.count = count;
    }
}
