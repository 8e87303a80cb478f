/*
 * A task that starts a subscription for a session through the updater. It attaches an
 * UnsubscribeTask as the result handler and an ErrorReporter as the error handler. Runtime
 * exceptions and errors raised while starting are passed back to the updater together with this
 * task's scheduled request.
 */
package com.soldanor.dispatch;

import com.soldanor.common.metadata.AccessException;
import com.soldanor.common.metadata.LimitException;
import com.soldanor.session.Session;
import com.soldanor.util.threading.Task;

public class SessionTask extends Task {
   private final Session listener;
   private final ScheduledItem request;
   private final boolean flag;
   private final String name;
   public final SubscriptionUpdater client;

   public SessionTask(SubscriptionUpdater client, Session listener, ScheduledItem request, boolean flag, String name) {
      this.client = client;
      this.listener = listener;
      this.request = request;
      this.flag = flag;
      this.name = name;
   }

   @Override
   public void run() {
      try {
         PendingCall call = SubscriptionUpdater.invokeStartSubscription(this.client, this.listener, this.flag, this.name);
         call.setResultHandler(new UnsubscribeTask(this, call));
         call.setErrorHandler(new ErrorReporter(this, call));
      } catch (AccessException e) {
      } catch (LimitException e) {
      } catch (RuntimeException e) {
         // Passes the scheduled request along with the failure, so the updater knows which request
         // failed.
         SubscriptionUpdater.invokeHandleFailure(this.client, this.request, e);
      } catch (Error e) {
         SubscriptionUpdater.invokeHandleFailure(this.client, this.request, e);
      }

   }

   /**
    * A static accessor that lets the handlers built with this task reach its request.
    */
   public static ScheduledItem getRequest(SessionTask task) {
      return task.request;
   }
}
