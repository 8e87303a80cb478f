/*
 * Action that clears the tracker's current item, drops this item from the tracker, refreshes the
 * pending set, then completes the removal with keepAlive passed through, in that order.
 */
package com.soldanor.dispatch;

class ItemRemoval extends ActionBase 
{
	final ItemManager				manager;
	final Item						item;
	final boolean					keepAlive;

	ItemRemoval(ItemManager manager,
			ExecutionContext context,
			Item item,
			boolean keepAlive) {
		super(context);
		this.manager = manager;
		this.item = item;
		this.keepAlive = keepAlive;
	}

	@Override
	public void execute() {
		ItemManager.getTracker(manager).setCurrent(null, false);
		ItemManager.getTracker(manager).remove(item);
		ItemManager.getPending(manager).refresh();
		ItemManager.completeRemoval(manager, keepAlive);
	}
}
