/*
 * Session failure with a message and an optional cause; getDetails returns null in every case.
 */
package com.soldanor.client.protocol;

import com.soldanor.init.BaseException;

public class SessionFailureException
extends BaseException
{
	public SessionFailureException( String msg )
	{
		super( msg );
	}

	public SessionFailureException( String msg, Throwable cause )
	{
		super( msg, cause );
	}

	public String getDetails()
	{
		return null;
	}
}
