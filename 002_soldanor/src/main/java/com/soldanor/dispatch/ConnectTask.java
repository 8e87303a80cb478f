/*
 * A task that asks the updater to start a subscription for one session and wires callbacks onto
 * the resulting pending call. Success is routed to a ConnectCallback and failure to a
 * ConnectErrorReporter, and errors raised before any call exists are routed to that same reporter.
 */
package com.soldanor.dispatch;

import com.soldanor.common.metadata.AccessException;
import com.soldanor.common.metadata.LimitException;
import com.soldanor.session.Session;
import com.soldanor.util.threading.Task;

class ConnectTask extends Task {
   final Session event;
   final boolean persistent;
   final SubscriptionUpdater client;
   /**
    * Built once in the static block below and passed as the request name on every run.
    */
   private static final String requestName;

   static {
      // decodes the request name
      char[] chars = "".toCharArray();
      // Each char is XORed with a mask that cycles through seven values, combined with a fixed
      // salt, and the result is interned so all instances share one string.
      int i = 0;
      do {
         int mask;
         switch (i % 7) {
         case 0:
            mask = 103;
            break;
         case 1:
            mask = 50;
            break;
         case 2:
            mask = 98;
            break;
         case 3:
            mask = 52;
            break;
         case 4:
            mask = 13;
            break;
         case 5:
            mask = 64;
            break;
         default:
            mask = 20;
            break;
         }
         chars[i] = (char) (chars[i] ^ (24 ^ mask));
         i++;
      } while (i < chars.length);
      requestName = new String(chars).intern();
   }

   ConnectTask(SubscriptionUpdater client, Session event, boolean persistent) {
      this.client = client;
      this.event = event;
      this.persistent = persistent;
   }

   @Override
   public void run() {
      try {
         // The handlers are attached only after the call has been created, so the call object must
         // accept handlers set after it was issued.
         PendingCall call = SubscriptionUpdater.invokeStartSubscription(this.client, this.event, this.persistent, requestName);
         call.setResultHandler(new ConnectCallback(this, call));
         call.setErrorHandler(new ConnectErrorReporter(this, call));
      } catch (AccessException | LimitException e) {
         // A synchronous access or limit failure produces no call, so a reporter is built with a
         // null call and given the exception directly, keeping a single failure path.
         new ConnectErrorReporter(this, null).onFailure(e, null, null, null, null);
      }

   }
}
