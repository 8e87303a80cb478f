package com.soldanor.subscription2;

/**
 * What a session's update was, as it is acknowledged or refused.
 */
public interface UpdateInfo {
}
