/*
 * Action that adds a subscription to the pending set and flushes at once, writing the flush result
 * into the caller's resultFlags[0], which must therefore exist.
 */
package com.soldanor.dispatch;

class SubscribeAction extends ActionBase
{
	final ItemManager 				manager;
	final Subscription 				subscription;
	final boolean[] 				resultFlags;
	
	SubscribeAction(ItemManager manager,
			ExecutionContext context,
			Subscription subscription,
			boolean[] resultFlags) {
		super(context);
		this.manager = manager;
		this.subscription = subscription;
		this.resultFlags = resultFlags;
	}
	
	@Override
	public void execute() {
		ItemManager.getPending(manager).add(subscription);
		resultFlags[0] = ItemManager.getPending(manager).flush(true);
	}
}
