/*
 * Session handler that does nothing: every index maps to TransportFactory's shared null listener,
 * stop has no effect, and it always reports idle.
 */
package com.soldanor.protocol.control;

import com.soldanor.protocol.api.EventListener;
import com.soldanor.protocol.api.SessionHandler;

final class DefaultSessionHandler implements SessionHandler {

    @Override
    public EventListener listenerFor(int ix) {
        return TransportFactory.getNullListener();
    }

    @Override
    public void stop() {
        // nothing to do
    }

    @Override
    public boolean isIdle() {
        return true;
    }

}
