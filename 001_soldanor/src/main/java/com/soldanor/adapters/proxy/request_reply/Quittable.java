/*
 * Something that can be shut down, given a reason to report.
 */
package com.soldanor.adapters.proxy.request_reply;

public interface Quittable {
    
    public void quit(String publicReason);
}
