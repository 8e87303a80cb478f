package com.soldanor.i.w;

import com.soldanor.dispatch.ActionBase;
import com.soldanor.dispatch.ExecutionContext;
import com.soldanor.dispatch.ItemManager;

class f1 extends ActionBase {
 //--------------------------------------------------
 final com.soldanor.y.FrequencyRequest a;
 final ItemManager u;


 //--------------------------------------------------
 f1(ItemManager owner, ExecutionContext context, com.soldanor.y.FrequencyRequest request) {
     super(context);
     this.u = owner;
     this.a = request;
 }


 //--------------------------------------------------
 @Override
 public void execute() {
     Long maxFrequency = this.a.maxFrequency;
     if (maxFrequency != null) {
         ItemManager.getTracker(this.u).getMaxFrequency().set(maxFrequency.longValue());
     }

     if (ItemManager.getTracker(this.u).isEmpty()) {
         ItemManager.completeRemoval(this.u, this.a.keepAlive);
     }
 }
}
