/*
 * Feeds a Resource's statistics from subscription callbacks. Start and stop move the active
 * subscription counter. Each received or accepted event adds exactly one event and each revoked
 * one removes one, whatever the event's count.
 */
package com.soldanor.jmx;

import com.soldanor.diff.SubscriptionListener;
import com.soldanor.dispatch.subscription.SubscriptionEvent;

class ResourceEventListener implements SubscriptionListener
{
  final Resource resource;
  
  ResourceEventListener (Resource resource)
  { this.resource = resource;
  }

  public void onEventReceived (SubscriptionEvent sub_ev)
  { resource.events.addEvent();
  }
  
	public void onStop (SubscriptionEvent sub_ev)
	{ resource.active_subscriptions.decrement();
	}
  
	public void onStart (SubscriptionEvent sub_ev)
	{ resource.active_subscriptions.increment();
	}
	
	public void onEventAccepted (SubscriptionEvent sub_ev)
	{ resource.events.addEvent();
	}
	
	public void onEventRevoked (SubscriptionEvent sub_ev)
	{ resource.events.removeEvent();
	}
}
