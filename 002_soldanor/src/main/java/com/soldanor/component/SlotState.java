package com.soldanor.component;

/**
 * The stages of a component's slot: no instance yet, instance under construction, instance built
 * but its pending listeners not yet told, done (with the instance or the failure).
 */
enum SlotState {
    empty, started, partial, complete
}
