package com.soldanor.client.request;

import com.soldanor.client.protocol.SessionParams;
import com.soldanor.net.channel.Channel;
import com.soldanor.reflect.Resource;

/**
 * IO task that connects through the given <tt>SessionParams</tt>.
 */
public class IoRequest extends AbstractIoTask {

    private final SessionParams target;
    /**
     * Fixed at construction and passed unchanged to every connect call.
     */
    private final boolean default2;

    /**
     * @param protocol
     *            the target protocol
     * @param defaultConnect
     *            flag passed to the connect call
     */
    public IoRequest(SessionParams protocol, boolean defaultConnect) {
        this.target = protocol;
        this.default2 = defaultConnect;
    }

    /**
     * @param protocol
     *            the target protocol
     * @param defaultConnect
     *            flag passed to the connect call
     * @param parent
     *            the resource that will own this item
     * @param name
     *            the name of this object.
     */
    public IoRequest(SessionParams protocol, boolean defaultConnect, Resource parent, String name) {
        super(parent, name);
        this.target = protocol;
        this.default2 = defaultConnect;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    final boolean attempt(Channel channel) {
        // Connects with the stored flag, the given channel and a null third argument.
        // AbstractIoTask.run ignores the result.
        return target.flush(default2, channel , null);
    }

}
