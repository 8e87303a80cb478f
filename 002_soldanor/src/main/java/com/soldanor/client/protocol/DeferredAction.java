/*
 * A disposable that releases the stored id on its session core, passing the adapter's current
 * value as read at disposal time, not at construction.
 */
package com.soldanor.client.protocol;

import com.soldanor.net.channel.Disposable;

class DeferredAction
implements Disposable
{
	final int id;

	final SessionParams params;

	final SessionCore core;

	DeferredAction( SessionCore core0, int id0, SessionParams params0 )
	{
		core = core0;
		id = id0;
		params = params0;
	}

	@Override
	public void dispose()
	{
		SessionCore.release( core, id, params.adapter.current() );
	}
}
