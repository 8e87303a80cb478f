package com.soldanor.client.request;

import com.soldanor.net.channel.Channel;
import com.soldanor.reflect.Resource;

import java.io.IOException;

/**
 * IO Task intended for framed operations
 */
abstract class AbstractIoTask extends TracedSingleErrorTask<IOException> {

    /**
     * Creates a new instance of an <tt>AbstractIoTask</tt>
     */
    AbstractIoTask() {

    }

    /**
     * Creates a new instance of an <tt>AbstractIoTask</tt>
     * 
     * @param owner
     *            the parent scope object
     * @param name
     *            the name of this object
     */
    AbstractIoTask(Resource owner, String name) {
        super(owner, name);
    }

    /**
     * Attemps to connect using the provided channel
     * 
     * @param channel
     *            the channel to use
     * @return the result of the attempt
     */
    abstract boolean attempt(Channel channel);

    /**
     * Runs the connection attempt
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Each run wraps this task in a new ConnectionListener used as the channel; the boolean
        // returned by attempt is not used here.
        attempt(new ConnectionListener(this));
    }

    /**
     * Static bridge so package helpers can route a failure through the protected raise.
     */
    static void reportFailure(AbstractIoTask task, Exception e) {
        task.raise(e);
    }

}
