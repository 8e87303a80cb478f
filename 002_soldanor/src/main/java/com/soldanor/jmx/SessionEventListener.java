/*
 * Records a Session's delivery activity from session callbacks into counters and flags held on the
 * Session. onAlterationQueued sets alter_accounted, which decides whether the next captured update
 * counts as an alteration or as a plain update. onClose counts every close plus at most one reason
 * for it.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.SessionListener;
import com.soldanor.dispatch.ThrottleHandle;
import com.soldanor.dispatch.update.Update;

class SessionEventListener implements SessionListener
{
  static final boolean assertionsDisabled = !Session.class.desiredAssertionStatus();

  final Session session;
  
  SessionEventListener (Session session)
  { this.session = session;
  }
  
	public void onUpdateChanged (Update actual_update, Update new_update, ThrottleHandle actual_handle, ThrottleHandle new_handle)
	{
	  boolean not_synced = true;

		// Only the first non-null update is captured. While alter_queued stays set, later calls
		// leave the recorded update, pause state and queue size untouched.
		if (!session.alter_queued)
    { if (actual_update!=null)
      { if (!assertionsDisabled && actual_handle==null) throw new AssertionError();
        
        session.physical_update = actual_update;
        session.physical_paused = actual_handle.isPaused();
        session.physical_queue_size = actual_update.size();
        session.alter_queued = true;
        
        if (session.alter_accounted)
        { session.alterations.count();
          if (not_synced) return;
        }
        
        session.updates.count();
        if (not_synced) return;
      }
      
      session.alter_queued = false;
    }
  }
  
	/**
	 * Example: hung and closed both true counts off and hungs only, because hung is checked first
	 * and returns.
	 */
	public void onClose (boolean hung, boolean stalled, boolean closed)
	{
	  boolean not_synced = true;

    session.off.count();
    if (hung)
    { session.hungs.count();
      if (not_synced) return;
    }
    
    if (stalled)
    { session.stalleds.count();
      if (not_synced) return;
    }
    
    if (closed)
    { session.closeds.count();
    }
  }
  
  public void onLinked()
  { session.linked.count();
  }
  
  public void onAlterationQueued (Update update, ThrottleHandle handle)
  { session.alter_accounted = true;
  }

  public void onAlterationDropped()
  { session.alter_dropped = true;
  }
}
