/*
 * Session error that carries only a message.
 */
package com.soldanor.client.protocol;

import com.soldanor.init.BaseException;

public class SessionException
extends BaseException
{
	public SessionException( String msg )
	{
		super( msg );
	}
}
