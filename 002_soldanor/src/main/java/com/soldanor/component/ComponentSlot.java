package com.soldanor.component;

import java.util.ArrayList;

/**
 * The registry's entry for one component class: its instance or failure, the thread creating it
 * and the listeners waiting for it.
 */
final class ComponentSlot {
    final ComponentContext context;
    Thread thread;
    String name;
    SlotState state = SlotState.empty;
    int depth;
    ArrayList<TypedHandler> pending;
    ComponentBase component;
    ComponentException failure;

    ComponentSlot(ComponentContext context) {
        this.context = context;
    }

    /**
     * Checks the slot's consistency (with assertions on).
     */
    void verify() {
        assert depth >= 0;
    }
}
