/*
 * Pairs a component class with its handler so that a plain ComponentBase can be passed to that
 * handler through dispatch.
 */
package com.soldanor.component;

public class TypedHandler<Type extends ComponentBase> {
    public final Class<Type> type;
    public final ItemHandler<Type> handler;

    public TypedHandler(Class<Type> type, ItemHandler<Type> handler) {
        this.type = type;
        this.handler = handler;
    }

    void dispatch(ComponentBase item) throws ComponentException {
        try {
            // A null handler makes dispatch do nothing, and item is not checked against type
            // before the raw-typed call.
            if (this.handler != null) {
                ((ItemHandler) this.handler).handle(item);
            }

        } catch (ComponentException e) {
            // The caught exception is rethrown unchanged to the caller.
            throw passThrough(e);
        }
    }

    private static ComponentException passThrough(ComponentException e) {
        return e;
    }
}
