/*
 * Timer job that expires its session when it fires, by calling Session.expire.
 */
package com.soldanor.mpn.task;

import java.util.TimerTask;

class SessionTask extends TimerTask {
    final Session session;
    SessionTask(Session session) {
        this.session = session;
    }
    
    @Override
    public void run() {
        this.session.expire();
    }
}
