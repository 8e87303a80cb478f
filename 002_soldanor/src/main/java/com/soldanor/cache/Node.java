package com.soldanor.cache;

/**
 * Holds the pool that a {@link Finalizer} releases.
 */
class Node
{
    private final Pool<?> target;

    Node (final Pool<?> target, final AccessToken token)
    {
        this.target = target;
    }

    static Pool<?> getTarget (final Node node)
    {
        return node.target;
    }
}
