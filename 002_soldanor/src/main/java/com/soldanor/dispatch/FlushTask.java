/*
 * Timer task that, when it fires, clears an item's scheduled flag and asks the SubscriptionUpdater
 * to drain that item, doing both while holding the updater's monitor; failures are logged, not
 * rethrown.
 */
package com.soldanor.dispatch;

import java.util.TimerTask;

class FlushTask  extends TimerTask 
{
	final SubscriptionUpdater scheduler;
	final ScheduledItem item;
	private static final String logTag = initLogTag();
	
	FlushTask(SubscriptionUpdater scheduler, ScheduledItem item)
	{
		this.scheduler = scheduler;
		this.item = item;
	}

	@Override
	public void run() {
		try {
			synchronized(scheduler) {
				item.scheduled = false;
				SubscriptionUpdater.invokeScheduleDrain(scheduler, item);
			}
		}
		catch (RuntimeException e) {
			// Errors are caught and logged too, so nothing escapes run() into the Timer thread,
			// whose death would cancel the whole Timer.
			SubscriptionUpdater.getListener(scheduler).getServer().getLogger().logError(logTag, e);
		}
		catch (Error e) {
			SubscriptionUpdater.getListener(scheduler).getServer().getLogger().logError(logTag, e);
		}
	}
	
	private static String initLogTag() {
		char[] chars = "".toCharArray();
		int[] mask = {23, 120, 47, 86, 84, 30, 32};
		for (int i = 0; i < chars.length; i ++)
			chars[i] ^= 34 ^ mask[i % 7];
		return new String(chars).intern();
	}	
}
