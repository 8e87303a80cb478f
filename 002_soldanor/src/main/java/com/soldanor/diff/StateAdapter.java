/*
 * Adapts one Session to StateCallback by forwarding each call to Session's static helpers:
 * applying a request, reading its queue and busy flags, and testing for a positive item count.
 */
package com.soldanor.diff;

class StateAdapter implements StateCallback
{
    final Session session;

    StateAdapter(Session session)
    {
	this.session = session;
    }

    @Override
    public final void apply(Request request, boolean total)
    {
	Session.applyRequest(session, request, total);
    }

    @Override
    public final boolean isQueueEmpty()
    {
	return Session.getQueue(session).isSet();
    }

    @Override
    public final boolean isBusy()
    {
	return Session.getBusyState(session).isSet();
    }

    @Override
    public final boolean hasItems()
    {
	return Session.getItemCount(session) > 0;
    }
}
