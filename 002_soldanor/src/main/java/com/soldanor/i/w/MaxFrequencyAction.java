/*
 * Applies a frequency request to its item manager when run: it updates the tracked maximum
 * frequency, then finishes the manager's removal if nothing is left to track.
 */
package com.soldanor.i.w;

import com.soldanor.dispatch.ActionBase;
import com.soldanor.dispatch.ExecutionContext;
import com.soldanor.dispatch.ItemManager;

class MaxFrequencyAction extends ActionBase {
 //--------------------------------------------------
 final com.soldanor.y.FrequencyRequest request;
 final ItemManager manager;


 //--------------------------------------------------
 MaxFrequencyAction(ItemManager owner, ExecutionContext context, com.soldanor.y.FrequencyRequest request) {
     super(context);
     this.manager = owner;
     this.request = request;
 }


 //--------------------------------------------------
 @Override
 public void execute() {
     // A null maxFrequency leaves the current limit unchanged.
     Long maxFrequency = this.request.maxFrequency;
     if (maxFrequency != null) {
         ItemManager.getTracker(this.manager).getMaxFrequency().set(maxFrequency.longValue());
     }

     // The check comes after the update, and removal completes only when the tracker is empty; the
     // request's keepAlive flag is passed through.
     if (ItemManager.getTracker(this.manager).isEmpty()) {
         ItemManager.completeRemoval(this.manager, this.request.keepAlive);
     }
 }
}
