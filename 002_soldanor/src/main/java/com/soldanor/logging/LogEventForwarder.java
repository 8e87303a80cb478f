/*
 * Passes only DEBUG-level bridge events to the inherited processEvent, which turns them into item
 * updates. Events of every other level are ignored.
 */
package com.soldanor.logging;

import com.soldanor.logback_bridge.BridgeEvent;
import com.soldanor.logback_bridge.MyLevel;

/**
 * The stream of the DEBUG events.
 */
class LogEventForwarder extends BaseLevelHandler {

    LogEventForwarder(LogDataProvider provider, Object itemHandle, boolean enabled) {
        super(provider, itemHandle, enabled);
    }

    @Override
    public void onLoggingEvent(BridgeEvent event) {
        if (event.getLevel() == MyLevel.DEBUG) {
            this.processEvent(event);
        }
    }
}
