/*
 * Exposes a session bridge's connection details (security flag, remote address, ports and request
 * timeout) by reading the bridge's params and channel session on each call instead of caching
 * them. createHandler wraps the params' adapter in a new SessionAdapter.
 */
package com.soldanor.client.protocol;

import com.soldanor.engine.transport.ConnectionInfo;
import com.soldanor.engine.transport.TransportHandler;
import com.soldanor.net.channel.Session;
import com.soldanor.reflect.AsciiLine;

import java.net.InetAddress;

class ConnectionContext
implements ConnectionInfo
{
	final SessionBridge bridge;

	ConnectionContext( SessionBridge bridge0 )
	{
		bridge = bridge0;
	}

	public Session getChannelSession()
	{
		return SessionBridge.paramsOf( bridge ).getChannelSession();
	}

	@Override
	public boolean isSecure()
	{
		return SessionBridge.paramsOf( bridge ).secure;
	}

	@Override
	public InetAddress getAddress()
	{
		return SessionBridge.paramsOf( bridge ).getChannelSession().getAddress();
	}

	@Override
	public int getPort()
	{
		return SessionBridge.paramsOf( bridge ).getChannelSession().getPort();
	}

	@Override
	public int getLocalPort()
	{
		return SessionBridge.paramsOf( bridge ).getChannelSession().getLocalPort();
	}

	@Override
	public AsciiLine getTimeout()
	{
		return SessionBridge.timeoutOf( bridge );
	}

	@Override
	public TransportHandler createHandler()
	{
		// A new adapter is built on every call, so no handler instance is shared between callers.
		return new SessionAdapter( SessionBridge.paramsOf( bridge ).adapter );
	}
}
