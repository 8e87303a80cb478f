/*
 * Callback that processes one component of a given subtype and may fail with ComponentException.
 */
package com.soldanor.component;

public interface ItemHandler<Type extends ComponentBase> {
    void handle(Type item) throws ComponentException;
}
