package com.soldanor.core.session;

/**
 * What is known of the state of a session when it is created.
 */
public interface SessionStateInfo {
}
