package com.soldanor.logging;

import com.soldanor.logback_bridge.BridgeClient;
import com.soldanor.logback_bridge.BridgeEvent;

import java.util.HashMap;

/**
 * A log stream of the monitoring Data Adapter: receives the server's log events from the producer
 * appender and sends the ones that its subclass accepts as updates of its item.
 */
abstract class BaseLevelHandler implements BridgeClient {

    private final LogDataProvider provider;
    private final Object itemHandle;
    private final boolean enabled;

    BaseLevelHandler(LogDataProvider provider, Object itemHandle, boolean enabled) {
        this.provider = provider;
        this.itemHandle = itemHandle;
        this.enabled = enabled;
    }

    @Override
    public abstract void onLoggingEvent(BridgeEvent event);

    /**
     * Sends the event as an update of the item; a handler that is not enabled sends only while the
     * server's log streams are switched on.
     */
    void processEvent(BridgeEvent event) {
        if (!enabled && !LogDataProvider.isEnabled()) {
            return;
        }
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("timestamp", String.valueOf(event.getTimeStamp()));
        fields.put("level", event.getLevel().name());
        fields.put("thread", event.getThreadName());
        fields.put("message", event.getMessage());
        fields.put("exception", event.getThrowableMessage());
        LogDataProvider.getListener(provider).smartUpdate(itemHandle, fields, false);
    }
}
