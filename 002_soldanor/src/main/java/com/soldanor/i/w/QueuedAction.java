/*
 * Wraps a Runnable as a QueuedTask. process runs it through ServerContext.run with the owning
 * context, and any TaskException from that call propagates to whoever calls process.
 */
package com.soldanor.i.w;

import com.soldanor.dispatch.QueuedTask;
import com.soldanor.dispatch.ServerContext;
import com.soldanor.metadata.exceptions.TaskException;

//==================================================
//Queued runnable
//==================================================
class QueuedAction
implements QueuedTask {
//==================================================
final Runnable action;
final ServerContext owner;


//==================================================
// constructor
QueuedAction(ServerContext owner, Runnable action) {
this.owner = owner;
this.action = action;
}


//==================================================
@Override
public void process()
throws TaskException {
ServerContext.run(this.owner, this.action);
}
}
