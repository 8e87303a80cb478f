/*
 * Declares a single no-argument dispose method for implementers to provide.
 */
package com.soldanor.net.channel;

public interface Disposable {
   void dispose();
}
