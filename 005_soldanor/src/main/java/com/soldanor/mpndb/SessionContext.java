package com.soldanor.mpndb;

import org.hibernate.Session;

class SessionContext implements StoredObject {

    // the session to be used for accessing the database
    public final Session session;
    // the context name associated with the session
    public final String contextName;
    
    /**
     * Creates a context for the given session.
     *
     * @param session a valid session 
     * @param contextName the context name for the session 
     */
    public SessionContext(Session session, String contextName) {
        this.session = session;
        this.contextName = contextName;
    }
}
