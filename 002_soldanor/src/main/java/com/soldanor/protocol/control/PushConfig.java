/*
 * Holds the prefix and suffix that writers place around text. It also holds a process-wide enabled
 * switch, which the static initializer turns on when the class loads.
 */
package com.soldanor.protocol.control;

public class PushConfig {

    public final String prefix;
    public final String suffix;
    
    PushConfig(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
    
    /**
     * Static, so one value is shared by all configs; ProtocolWriter reads it to decide whether
     * skippable items are dropped.
     */
    private static boolean enabled;    
    
    public static void setEnabled(boolean enabled) {
        PushConfig.enabled = enabled;
    }
    static public boolean isEnabled() {
        return enabled;
    }
    static public boolean isDisabled() {
        return !isEnabled();
    }

    static {
        // Runs at class load, so enabled starts true unless setEnabled(false) is called later.
        if (isDisabled()) {
            setEnabled(true);
        }
    }

}
