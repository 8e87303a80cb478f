/*
 * On each tick, takes at most one message off the session's queue and dispatches it; the tick
 * payload is ignored and an empty queue does nothing.
 */
package com.soldanor.client.protocol;

import com.soldanor.engine.Message;
import com.soldanor.reflect.threading.TickListener;

class ListenerForwarder
implements TickListener
{
	final MessageHandler handler;

	ListenerForwarder( MessageHandler handler0 )
	{
		handler = handler0;
	}

	@Override
	public void onTick( long payload )
	{
		Message msg = SessionBridge.coreOf( handler.bridge ).session.getQueue().poll();
		if ( msg != null )
			SessionBridge.coreOf( handler.bridge ).session.dispatch( msg );
	}
}
