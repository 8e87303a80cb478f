/*
 * A deferred action made by Item.toTableInfos for a single-table item: perform hands the item to
 * its processor, describe gives the item's key as text, and getContext returns the processor's
 * result context.
 */
package com.soldanor.push.subscription;

import com.soldanor.engine.metadata.AccessException;
import com.soldanor.engine.metadata.DeferredAction;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.reflect.ProcessingException;
import com.soldanor.reflect.context.ExecutionContext;

class ItemNotifier implements DeferredAction {
	final ItemProcessor processor;
	final Item item;

	@Override
	public void perform() throws ProcessingException, ProtocolException,
			AccessException {
		this.processor.process(this.item);
	}

	@Override
	public String describe() {
		return Item.keyOf(this.item).asText();
	}

	@Override
	public ExecutionContext getContext() {
		return this.processor.getResult();
	}

	ItemNotifier(Item item, ItemProcessor processor) {
		this.item = item;
		this.processor = processor;
	}
}
