/*
 * Passes each reported delay straight to SessionCore.addDelay.
 */
package com.soldanor.client.protocol;

import com.soldanor.client.session.DelayListener;

class SessionListenerAdapter
implements DelayListener
{
	final SessionCore core;

	SessionListenerAdapter( SessionCore core0 )
	{
		core = core0;
	}

	@Override
	public void onDelay( long d )
	{
		core.addDelay( d );
	}
}
