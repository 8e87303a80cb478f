package com.soldanor.client.protocol;

/**
 * The session that a {@link SessionParams} carries the output of.
 */
public interface OutputSession {

    /**
     * @return the activity of the session, started, paused and resumed with its output
     */
    Activity activity();

    interface Activity {

        void start();

        void resume();

        void pause();
    }
}
