/*
 * Processes one Item when its deferred action runs and supplies the ExecutionContext that
 * ItemNotifier reports for it.
 */
package com.soldanor.push.subscription;

import com.soldanor.engine.metadata.AccessException;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.reflect.ProcessingException;
import com.soldanor.reflect.context.ExecutionContext;

public interface ItemProcessor {

	void process(Item item) throws ProcessingException, ProtocolException, AccessException;

	ExecutionContext getResult();
}
