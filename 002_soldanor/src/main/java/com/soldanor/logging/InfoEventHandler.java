/*
 * Level handler that passes only INFO events from the bridge on to the shared processing in
 * BaseLevelHandler.
 */
package com.soldanor.logging;

import com.soldanor.logback_bridge.BridgeEvent;
import com.soldanor.logback_bridge.MyLevel;

class InfoEventHandler extends BaseLevelHandler {
    final LogDataProvider provider;

    public InfoEventHandler(LogDataProvider provider, Object target, boolean enabled) {
        super(provider, target, enabled);
        this.provider = provider;
    }

    @Override
    public void onLoggingEvent(BridgeEvent event) {
        // Levels are compared by identity, and every other level is ignored.
        if (event.getLevel() == MyLevel.INFO) {
            this.processEvent(event);
        }

    }
}
