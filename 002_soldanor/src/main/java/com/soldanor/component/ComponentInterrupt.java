package com.soldanor.component;

/**
 * Stops a reentrant creation of a component that is already being created; the outer creation
 * goes on.
 */
class ComponentInterrupt extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
