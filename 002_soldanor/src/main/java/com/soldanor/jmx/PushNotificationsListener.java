/*
 * Tracks pending alterations for PushNotifications from session callbacks. Queuing an alteration
 * raises the shared queued_alterations counter and dropping one lowers it, so the counter holds
 * queued minus dropped. Update changes, linking and closing leave it untouched.
 */
package com.soldanor.jmx;

import com.soldanor.dispatch.SessionListener;
import com.soldanor.dispatch.ThrottleHandle;
import com.soldanor.dispatch.update.Update;

class PushNotificationsListener implements SessionListener
{
  final PushNotifications notifications;
  
  PushNotificationsListener (PushNotifications notifications)
  { this.notifications = notifications;
  }
  
	public void onUpdateChanged (Update actual_update, Update new_update, ThrottleHandle actual_handle, ThrottleHandle new_handle)
	{}
  
	public void onAlterationQueued (Update actual_update, ThrottleHandle actual_handle)
	{ notifications.queued_alterations.increment();
	}
  
	public void onAlterationDropped()
	{ notifications.queued_alterations.decrement();
	}
  
  public void onLinked()
  {}
  
  public void onClose (boolean hung, boolean stalled, boolean closed)
  {}
}
