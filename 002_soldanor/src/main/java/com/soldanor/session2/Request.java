package com.soldanor.session2;

/**
 * A request of a client on its session.
 */
public interface Request {

    /**
     * @return the session of the request, null before the session is created
     */
    Session getSession();

    /**
     * @return whether the request asks for remote subscriptions
     */
    boolean isRemote();
}
