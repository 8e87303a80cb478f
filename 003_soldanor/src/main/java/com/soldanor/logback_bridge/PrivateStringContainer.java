package com.soldanor.logback_bridge;

public abstract class PrivateStringContainer {
    // Shared counter, initialized to 77 when the class is loaded
    private static int state;

    public abstract boolean isProtecting();

    public abstract String getPrivateData();

    public abstract String getPublicData();

    /**
     * Final so that printing or logging any subclass shows only getPublicData(), never the private
     * data.
     */
    @Override
    public final String toString() {
        return getPublicData();
    }

    static {
        if (getState() == 0) {
            setState(77);
        }
    }

    public static void setState(int state) {
        PrivateStringContainer.state = state;
    }

    public static int getState() {
        return state;
    }

    // Returns 104 while the state is still zero, else 0
    public static int protectionCode() {
        return getState() == 0 ? 104 : 0;
    }
}
