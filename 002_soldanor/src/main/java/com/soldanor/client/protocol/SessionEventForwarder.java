/*
 * Routes session request events to a RequestTask: a session reply is handed to the holder's core
 * and then the task is completed, while I/O, stream and server errors each go to their own failure
 * path and any other throwable goes to signalError.
 */
package com.soldanor.client.protocol;

import com.soldanor.engine.ServerError;
import com.soldanor.engine.SessionInfo;
import com.soldanor.reflect.StreamException;

import java.io.IOException;

class SessionEventForwarder
implements EventListener
{
	SessionEventForwarder( RequestTask task0 )
	{
		task = task0;
	}

	@Override
	public void onSession( SessionInfo message )
	{
		SessionCore.handleSession( task.holder.core, message );
		task.complete();
	}

	final RequestTask task;

	@Override
	public void onIoError( IOException x )
	{
		RequestTask.invokeFailWithFirst( task, x );
	}

	@Override
	public void onStreamError( StreamException x )
	{
		RequestTask.invokeFailWithSecond( task, x );
	}

	@Override
	public void onServerError( ServerError error )
	{
		RequestTask.invokeFailWithThird( task, error );
	}

	@Override
	public void onFailure( Throwable t )
	{
		task.signalError( t );
	}
}
