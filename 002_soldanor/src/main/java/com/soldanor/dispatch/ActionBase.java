/*
 * Base for actions run as commands: subclasses supply execute(), and perform() turns a rejection
 * from the inherited perform() into an unchecked exception.
 */
package com.soldanor.dispatch;

import com.soldanor.kernel.ActionException;
import com.soldanor.util.execution.RejectedCommandException;

public abstract class ActionBase extends Command
{

	final ExecutionContext context;

	public ActionBase(ExecutionContext context)
	{
		super(context);
		this.context = context;
	}
	
	@Override
	public abstract void execute() throws ActionException;
	
	@Override
	public void perform() throws ActionException {
		try {
			super.perform();
		} catch (RejectedCommandException e) {
			// Rejection is treated as unreachable; with assertions off it surfaces as a
			// RuntimeException wrapping the cause.
			assert false;
			throw new RuntimeException(e);
		}
	}

}
