package com.soldanor.subscription;

/**
 * What an update or a subscription tells of its item, for the logs.
 */
public interface ItemInfo {
}
