package com.soldanor.mpn;

/**
 * 
 * Class grouping info about relevant events occurred.
 *
 */
public abstract class NotificationEvent {

    /**
     * The event type.
     */
    public final EventType type;

    /**
     * Shared by every instance and subclass; setFlags replaces the array for all of them and
     * accepts null.
     */
    private static int[] flags;

    static {
        // Gives flags a one-element array when the class loads, so getFlags returns non-null until
        // setFlags stores null.
        if (getFlags() == null) {
            setFlags(new int[1]);
        }
    }

    /**
     * @param type
     *            the event type.
     */
    public NotificationEvent(EventType type) {
        this.type = type;
    }

    public static void setFlags(int[] flags) {
        NotificationEvent.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }
}
