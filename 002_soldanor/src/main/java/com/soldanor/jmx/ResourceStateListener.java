/*
 * Mirrors session state transitions into a Resource's counters: entering a state raises that
 * state's counter, leaving it lowers it, and closing lowers the session count. State 3 can stand
 * for several sessions at once; onStateEntered adds them and onCountReduced removes them in bulk.
 * The next argument selects which switch counter to raise. Assertion checks run only when
 * assertions are enabled for Resource.
 */
package com.soldanor.jmx;

import com.soldanor.session2.SessionStateListener;

class ResourceStateListener implements SessionStateListener
{
  static final boolean assertionsDisabled = !Resource.class.desiredAssertionStatus();
  
  final Resource resource;
  
  ResourceStateListener (Resource resource)
  { this.resource = resource;
  }
  
	public void onClosed()
  { resource.sessions.decrement();
  }
  
	/**
	 * Each branch returns, so only the first matching state is handled. State 5 changes nothing,
	 * and any other unlisted state fails the assertion when assertions are on.
	 */
	public void onStateLeft (int state)
  { boolean not_synced = true;
  
    if (state==2)
    { resource.terminated.decrement();
      if (not_synced) return;
    }
    
    if (state==3)
    { resource.closed.decrement();
      if (not_synced) return;
    }
    
    if (state==1)
    { resource.timed_out.decrement();
      if (not_synced) return;
    }
    
    if (state==4)
    { resource.switched.decrement();
      if (not_synced || true) return;
    }
    
    if (state!=5 && !assertionsDisabled) throw new AssertionError();
  }
  
	/**
	 * Example: a count of 4 lowers both sessions and closed by 3, and a count of 1 changes
	 * neither.
	 */
	public void onCountReduced (int state, int count)
  { if (!assertionsDisabled && state!=3) throw new AssertionError();
    if (!assertionsDisabled && count<1) throw new AssertionError();

	  resource.sessions.decrementBy(count-1);
	  resource.closed.decrementBy(count-1);
  }
  
	public void onStateEntered (int state, int count, int next)
  { boolean not_synced = true;
  
    // Only state 3 carries a session count, and next must not exceed it; every other state must
    // arrive with count 0.
    if (state==3)
    { if (count==0) count = 1; /* a count of 0 stands for 1 */
      if (!assertionsDisabled && next>count) throw new AssertionError();
    }
    else if (!assertionsDisabled && count!=0) throw new AssertionError();
    
    // Each matching branch breaks out, so only one state counter is raised. An unlisted state
    // other than 5 must be 0, and it counts as a creation.
    state_counts:
    { if (state==2)
      { resource.terminated.increment();
        if (not_synced) break state_counts;
      }
      
      if (state==3)
      { resource.closed.incrementBy(count);
	      resource.sessions.incrementBy(count-1);
        if (not_synced) break state_counts;
      }
      
      if (state==1)
      { resource.timed_out.increment();
        if (not_synced) break state_counts;
      }
      
      if (state==4)
      { resource.switched.increment();
        if (not_synced) break state_counts;
      }
      
      if (state!=5)
      { if (!assertionsDisabled && state!=0) throw new AssertionError();
        resource.created.count();
      }
    }
    
    // Every path below ends with exactly one sessions increment, so a state 3 entry raises
    // sessions by its full count. Example: state 3, count 4, next 2 adds 4 to closed, 3 plus 1 to
    // sessions and 2 to irrelated switches.
    if (next==-3)
    { if (!assertionsDisabled && state!=1 && state!=2) throw new AssertionError();
      resource.similar_switches.count();
      if (not_synced) {resource.sessions.increment();return;}
    }
    
    // With next -1, a state 3 entry counts all its sessions as irrelated switches, state 0 counts
    // none, and any other state counts one.
    if (next==-1)
    { if (state==3)
      { resource.irrelated_switches.countBy(count);
        if (not_synced) {resource.sessions.increment();return;}
      }
      
		  if (state==0) {resource.sessions.increment();return;}
      
      resource.irrelated_switches.count();
      if (not_synced) {resource.sessions.increment();return;}
    }
    
    if (state==3 && next<count) resource.irrelated_switches.countBy(count-next);

	  resource.sessions.increment();
  }
}
