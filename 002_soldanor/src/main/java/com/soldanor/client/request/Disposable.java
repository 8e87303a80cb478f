/*
 * Contract with one call, dispose, for releasing what an implementer holds.
 */
package com.soldanor.client.request;

public interface Disposable {
    void dispose();
}
