package com.soldanor.i.w;

import com.soldanor.dispatch.QueuedTask;
import com.soldanor.dispatch.ServerContext;
import com.soldanor.metadata.exceptions.TaskException;

//==================================================
//Queued runnable
//==================================================
class f6
implements QueuedTask {
//==================================================
final Runnable O;
final ServerContext o;


//==================================================
// constructor
f6(ServerContext owner, Runnable action) {
this.o = owner;
this.O = action;
}


//==================================================
@Override
public void process()
throws TaskException {
ServerContext.run(this.o, this.O);
}
}
