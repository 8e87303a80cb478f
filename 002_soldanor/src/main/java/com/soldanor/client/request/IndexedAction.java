/*
 * Action run for a step index, able to throw checked E.
 */
package com.soldanor.client.request;

public interface IndexedAction<E extends Exception> {
    void perform(int index) throws E;
}
