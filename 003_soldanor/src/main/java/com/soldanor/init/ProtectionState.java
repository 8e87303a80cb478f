package com.soldanor.init;

/**
 * A process-wide state value that the logging bridge reads and bumps; it starts at zero.
 */
public class ProtectionState {

    private static volatile int state;

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }
}
