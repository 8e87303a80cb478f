/*
 * Callback interface with a single no-argument onChange notification.
 */
package com.soldanor.logging2;

public interface LogListener {
    
    public void onChange();

}
