/*
 * A timer task that hands its work off the timer thread by submitting a TaskRunnable to the
 * client's task executor. A runtime exception or error from the submission is logged with a fixed
 * message instead of being thrown. This matters because an exception escaping TimerTask.run ends
 * the Timer's thread.
 */
package com.soldanor.dispatch;

import java.util.TimerTask;

class PollTask extends TimerTask {
   final ScheduledItem request;
   final SubscriptionUpdater client;
   private static final String errorMessage;

   static {
      // decodes the error message
      char[] chars = "".toCharArray();
      int i = 0;
      do {
         int mask;
         switch (i % 7) {
         case 0:
            mask = 39;
            break;
         case 1:
            mask = 77;
            break;
         case 2:
            mask = 14;
            break;
         case 3:
            mask = 35;
            break;
         case 4:
            mask = 33;
            break;
         case 5:
            mask = 1;
            break;
         default:
            mask = 50;
            break;
         }
         // Each char is XORed with a seven-value cycling mask and a fixed salt, and the result is
         // interned once for the class.
         chars[i] = (char) (chars[i] ^ (119 ^ mask));
         i++;
      } while (i < chars.length);
      errorMessage = new String(chars).intern();
   }

   PollTask(SubscriptionUpdater client, ScheduledItem request) {
      this.client = client;
      this.request = request;
   }

   @Override
   public void run() {
      try {
         SubscriptionUpdater.getTaskExecutor(this.client).submit(new TaskRunnable(this));
      } catch (RuntimeException e) {
         SubscriptionUpdater.getListener(this.client).getContext().getLogger().error(errorMessage, e);
      } catch (Error e) {
         SubscriptionUpdater.getListener(this.client).getContext().getLogger().error(errorMessage, e);
      }

   }
}
