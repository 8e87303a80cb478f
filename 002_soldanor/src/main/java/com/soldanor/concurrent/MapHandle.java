/*
 * Handle for the map mode of RefCountedRegistry. Releasing it removes this handle's own entry from
 * the registry's handle map and ignores the unlock flag.
 */
package com.soldanor.concurrent;

class MapHandle extends LockHandle {

    final Object value;
    final RefCountedRegistry registry2;

    static final boolean checkAssertions = RefCountedRegistry.class.desiredAssertionStatus();

    MapHandle(RefCountedRegistry referenceTable,
             Object value) {
        super(referenceTable);
        this.registry2 = referenceTable;
        this.value = value;
    }

    @Override
    public void release(boolean unlock) {
        Object removed = RefCountedRegistry.handlesOf(registry2).remove(this);

        // Verification
        if (checkAssertions) {
            // The removed value must be the resource stored at register time.
            if (removed != this.value) {
                throw new AssertionError();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // This is Object identity, since LockHandle does not override equals, so each handle is a
        // distinct map key.
        return super.equals(o);
    }
}
