package com.soldanor.i;

/**
 * The client listener of an {@link com.soldanor.i.w.CleanupEntry} (named only as a type).
 */
public interface ClientListener {
}
