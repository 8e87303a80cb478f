package com.soldanor.init;

/**
 * Base of the server's loggers, and the holder of the process-wide counters and mode values
 * that the code reads to pick its branches. The counters start at zero and change only through
 * their setters; the modes are all zero.
 */
public class Platform {

    private static volatile int counter;
    private static volatile int count;
    private static volatile int tick;
    private static volatile int usageCount;

    public static int getCounter() {
        return counter;
    }

    public static void setCounter(int value) {
        counter = value;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int value) {
        count = value;
    }

    public static int getTick() {
        return tick;
    }

    public static void setTick(int value) {
        tick = value;
    }

    public static int getUsageCount() {
        return usageCount;
    }

    public static void setUsageCount(int value) {
        usageCount = value;
    }

    public static int getStatus() {
        return 0;
    }

    public static int getFlag() {
        return 0;
    }

    public static int getState() {
        return 0;
    }

    public static int getMode() {
        return 0;
    }

    public static int mode() {
        return 0;
    }

    public static int getLevel() {
        return 0;
    }

    public static int checkGate() {
        return 0;
    }
}
