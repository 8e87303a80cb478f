/*
 * Keeps a DataAdapter's subscription statistics current from subscription callbacks. Event changes
 * are weighted by the event's count: accepting raises both the event total and the accepted tally,
 * and revoking lowers both. Start and stop move the shared active subscription counter.
 */
package com.soldanor.jmx;

import com.soldanor.diff.SubscriptionListener;
import com.soldanor.dispatch.subscription.SubscriptionEvent;

class DataAdapterEventListener implements SubscriptionListener
{
  final DataAdapter adapter;
  
  DataAdapterEventListener (DataAdapter adapter)
  { this.adapter = adapter;
  }
  
  public void onEventReceived (SubscriptionEvent sub_ev)
  { adapter.events.add(sub_ev.count);
  }
  
	public void onStop (SubscriptionEvent sub_ev)
	{ adapter.active_subscriptions.decrement();
	}
  
	public void onStart (SubscriptionEvent sub_ev)
	{ adapter.active_subscriptions.increment();
	}
	
	public void onEventAccepted (SubscriptionEvent sub_ev)
	{ adapter.events.add(sub_ev.count);
	  adapter.accepted_events.add(sub_ev.count);
	}

	public void onEventRevoked (SubscriptionEvent sub_ev)
	{ adapter.events.subtract(sub_ev.count);
	  adapter.accepted_events.remove(sub_ev.count);
	}
}
