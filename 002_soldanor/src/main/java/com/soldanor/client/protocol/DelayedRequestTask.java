/*
 * Timer task that closes the session with the stored key through the shared session services,
 * using the default request mode.
 */
package com.soldanor.client.protocol;

import com.soldanor.engine.transport.request.RequestMode;
import com.soldanor.net.request.RequestException;

import java.util.TimerTask;

class DelayedRequestTask extends TimerTask
{
	final String sessionKey;

	final SessionHolder holder;

	DelayedRequestTask( SessionHolder holder0, String sessionKey0 )
	{
		holder = holder0;
		sessionKey = sessionKey0;
	}

	@Override
	public void run()
	{
		// A failed close is swallowed so no exception escapes into the Timer thread.
		try
		{
			SessionHolder.getServices().sessions.close( sessionKey, RequestMode.defaultMode(), true );
		}
		catch ( RequestException x )
		{
			;
		}
	}
}
