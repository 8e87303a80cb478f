package com.soldanor.init;

/**
 * Process-wide switches that the code reads to pick its branches: toggled and initialized start
 * off and change only through their setters.
 */
public final class StartupFlags {

    private static volatile boolean toggled;
    private static volatile boolean initialized;

    private StartupFlags() {
    }

    public static boolean isToggled() {
        return toggled;
    }

    public static void setToggled(boolean value) {
        toggled = value;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
