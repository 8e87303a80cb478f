package com.soldanor.concurrent;

/**
 * Handle returned by {@link RefCountedRegistry#register(Object)} and used
 * to release the registered resource.
 */
public abstract class LockHandle {

    final RefCountedRegistry registry;

    static {
        if (getBuffer() == null) {
            setBuffer(new int[2]);
        }
    }

    public LockHandle(RefCountedRegistry state) {
        this.registry = state;
    }

    // Releases the registered resource.
    public abstract void release(boolean unlock);

    private static int[] buffer;

    public static void setBuffer(int[] buffer) {
        LockHandle.buffer = buffer;
    }

    public static int[] getBuffer() {
        return LockHandle.buffer;
    }
}
