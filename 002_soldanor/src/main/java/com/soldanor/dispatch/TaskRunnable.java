/*
 * Executor-side work for a PollTask. It marks the scheduled request as started under the client's
 * monitor, so only the first run for a request proceeds. It then takes the request's next update
 * and, when one exists, runs a SessionTask for that session synchronously on the same thread. Any
 * runtime exception or error along the way goes to the updater's failure handler with the request.
 */
package com.soldanor.dispatch;

import com.soldanor.util.threading.Task;

class TaskRunnable extends Task {
   final PollTask task;
   private static final String requestName;

   static {
      // decodes the request name
      char[] chars = "".toCharArray();
      int i = 0;
      do {
         int mask;
         switch (i % 7) {
         case 0:
            mask = 56;
            break;
         case 1:
            mask = 96;
            break;
         case 2:
            mask = 29;
            break;
         case 3:
            mask = 92;
            break;
         case 4:
            mask = 121;
            break;
         case 5:
            mask = 95;
            break;
         default:
            mask = 45;
            break;
         }
         chars[i] = (char) (chars[i] ^ (18 ^ mask));
         i++;
      } while (i < chars.length);
      requestName = new String(chars).intern();
   }

   TaskRunnable(PollTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      // The check and the set happen under one monitor, so two runs for the same request cannot
      // both pass; nothing in this class resets the flag.
      synchronized(this.task.client) {
         if (this.task.request.started) {
            return;
         }

         this.task.request.started = true;
      }

      try {
         SessionResult result = SubscriptionUpdater.invokeTakeNextUpdate(this.task.client, this.task.request);

         try {
            // A null result means there was no update to take, and the run ends without starting a
            // session.
            if (result != null) {
               (new SessionTask(this.task.client, result.session, this.task.request, result.persistent, requestName)).run();
            }
         } catch (RuntimeException e) {
            throw unwrap(e);
         }
      } catch (RuntimeException e) {
         // Failures from taking the update or from running the session task both arrive here and
         // are reported against the same request.
         SubscriptionUpdater.invokeHandleFailure(this.task.client, this.task.request, e);
      } catch (Error e) {
         SubscriptionUpdater.invokeHandleFailure(this.task.client, this.task.request, e);
      }

   }

   private static RuntimeException unwrap(RuntimeException e) {
      return e;
   }
}
