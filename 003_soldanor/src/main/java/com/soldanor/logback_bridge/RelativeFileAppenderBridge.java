/*
 * Shares one configuration-directory string across the process through an eagerly created
 * singleton; it is null until setLsConfDir is called.
 */
package com.soldanor.logback_bridge;

public class RelativeFileAppenderBridge {
    
    
    // Singleton
    private static RelativeFileAppenderBridge instance = new RelativeFileAppenderBridge();
    
    
    /**
     * Volatile so that a thread reading it sees the value most recently set by any other thread.
     */
    private volatile String lsConfDir;
    
    
    public static RelativeFileAppenderBridge getMyInstance() {
        return instance;
    }
    
    
    public String getLsConfDir() {
        return lsConfDir;
    }


    public void setLsConfDir(String lsConfDir) {
        this.lsConfDir = lsConfDir;
    }
    
    
    
    
}
