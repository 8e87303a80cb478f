package com.soldanor.request;

/**
 * The caller's side of a pending request, kept with it until its outcome.
 */
public interface RequestCallback {
}
