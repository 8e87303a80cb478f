/*
 * Session handle tying an item table to a session: events and timeouts go to the table, and
 * subscriptions are registered under the session's monitor but flushed after it is released. A
 * finished flag works as a one-way latch: start() blocks until cancelTimeout() (also called by
 * reset()) sets it. close() only sets an aborted flag, which isActive() reports inverted.
 */
package com.soldanor.dispatch;

import com.soldanor.diff.Algorithms;
import com.soldanor.diff.Request;
import com.soldanor.diff.SessionHandle;
import com.soldanor.kernel.subscription.ItemTable;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.metadata.SessionStartException;
import com.soldanor.metadata.SessionStateException;
import com.soldanor.metadata.SubscriptionException;
import com.soldanor.subscription.Connection;

public class PendingDelivery implements SessionHandle
{

	private ItemTable table;
	private final Session session;
	private boolean aborted = false;
	private boolean finished = false;
	private Algorithms current;

	public PendingDelivery(ItemTable table, Session session)
	{
		this.table = table;
		this.session = session;
	}
	
	@Override
	public Connection getConnection()
	{
		return table.source.getConnection();
	}

	@Override
	public Algorithms getState() {
		return current;
	}

	public Object currentObject() {
		return current;
	}

	@Override
	public void deliverEvent(long psubId, Object object, Algorithms algorithms)
	{
		// Each handle accepts one event, and the object passed must be that same algorithms
		// instance.
		assert(current == null && algorithms != null);
		current = algorithms;
		assert(object == current);
		table.notifyEvent(psubId);
	}

	@Override
	public void scheduleTimeout(long timeoutAt)
	{
		table.scheduleTimeout(timeoutAt, session.getScheduler());
	}

	@Override
	public void subscribe(Request request) throws ProtocolException, SubscriptionException
	{
		boolean mustStart;
		boolean mustFlush = false;
		synchronized(session) {
			boolean wasRunning = session.state.isRunning();
			try {
				session.subscriptions.register(table, request, true);
				// A paused session skips the flush; registration alone suffices.
				mustFlush = !session.state.isPaused();
			}
			catch (ProtocolException e) { // pass through
				throw e;
			}
			// True only when this registration moved the session from not running to running, so
			// flush() is told to start it.
			mustStart = session.state.isRunning() && !wasRunning; 
		}
		// Runs outside the session monitor so flushing does not hold the session lock.
		try {
			if (mustFlush) {
				session.flush(mustStart);
			}
		}
		catch (ProtocolException e) { // pass through
			throw e;
		}	
	}

	@Override
	public synchronized void close()
	{
		aborted = true;
	}

	public synchronized boolean isAborted()
	{
		return aborted;
	}

	@Override
	public boolean isActive()
	{
		return !isAborted();
	}

	@Override
	public void reset()
	{
		table.clear();
		cancelTimeout();
	}

	@Override
	public synchronized void cancelTimeout()
	{
		finished = true;
		notifyAll();
	}

	@Override
	public synchronized boolean isReady()
	{
		return finished;
	}

	@Override
	public synchronized void start() throws SessionStartException, SessionStateException  // blocks until cancelTimeout() is called; interrupts are ignored
	{
		// Looping on the flag covers spurious wakeups; an interrupt just resumes the wait.
		while (!finished) {
			try {
				wait();
			} catch (InterruptedException e) { }
		}
	}

	@Override
	public String getSessionId() {
		return session.getId();
	}
}
