/*
 * A valueless Node whose finalization calls release on Node.getTarget's result.
 */
package com.soldanor.cache;

final class Finalizer extends Node
{
    Finalizer (final Pool pool)
    {
        super(pool, null);
    }
    
    @Override
    protected void finalize()
    {
        Node.getTarget(this).release();
    }
}
