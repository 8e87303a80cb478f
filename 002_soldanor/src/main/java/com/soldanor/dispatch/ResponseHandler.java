/*
 * An error handler for an ItemManager's pending call: any failure, whichever of the five exception
 * slots is set, makes a single failure notification to the manager's tracker.
 */
package com.soldanor.dispatch;

import com.soldanor.metadata.ProtocolException;
import com.soldanor.server.ResourceException;
import com.soldanor.util.ProcessingException;
import com.soldanor.codec.FiveErrorHandler;

class ResponseHandler extends FiveErrorHandler {
   final ItemManager owner;

   ResponseHandler(ItemManager owner, PendingCall call) {
      super(call);
      this.owner = owner;
   }

   public void handleError(ResourceException error, ProcessingException response, ProtocolException ex, RuntimeException rtx, Error thw) {
      ItemManager.getTracker(this.owner).notifyFailure();
   }

   @Override
   public void onFailure(Exception e0, Exception e1, Exception e2, RuntimeException rtx, Error thw) {
      // Casts the three generic slots to the specific exception types before delegating.
      this.handleError((ResourceException)e0, (ProcessingException)e1, (ProtocolException)e2, rtx, thw);
   }
}
