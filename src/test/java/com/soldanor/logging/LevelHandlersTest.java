/*
 * Checks that each level handler passes on only the events of its own level. Every handler is fed
 * one event per bridge level through onLoggingEvent, and an overriding processEvent records the
 * level of each event that reaches it. The recorded list must then hold exactly the handler's one
 * level.
 */
package com.soldanor.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.soldanor.logback_bridge.BridgeEvent;
import com.soldanor.logback_bridge.MyLevel;

/**
 * Each log stream of the monitoring adapter takes the bridge's events of its own level only.
 */
class LevelHandlersTest {

    /**
     * The anonymous handlers below all share this list. receivedBy clears it before each run, so
     * one handler's events never count toward the next handler.
     */
    private final List<MyLevel> sent = new ArrayList<MyLevel>();

    /**
     * Builds a minimal event whose only varying value is its level. The other getters return fixed
     * text, null or zero.
     */
    private static BridgeEvent event(MyLevel level) {
        return new BridgeEvent() {
            public Object[] getArgumentArray() { return null; }
            public MyLevel getLevel() { return level; }
            public String getMessage() { return "message"; }
            public String getThrowableMessage() { return null; }
            public String getThreadName() { return "main"; }
            public long getTimeStamp() { return 0; }
        };
    }

    /**
     * Feeds one event of each level in MyLevel's declared order, so a handler forwarding several
     * levels would show them in that order. It returns a copy because the next call clears the
     * shared list.
     */
    private List<MyLevel> receivedBy(BaseLevelHandler handler) {
        sent.clear();
        for (MyLevel level : MyLevel.values()) {
            handler.onLoggingEvent(event(level));
        }
        return new ArrayList<MyLevel>(sent);
    }

    @Test
    void eachHandlerForwardsTheEventsOfItsLevel() {
        assertEquals(Arrays.asList(MyLevel.INFO), receivedBy(new InfoEventHandler(null, "info", true) {
            @Override
            void processEvent(BridgeEvent event) { sent.add(event.getLevel()); }
        }));
        assertEquals(Arrays.asList(MyLevel.WARN), receivedBy(new WarnEventHandler(null, "warn", true) {
            @Override
            void processEvent(BridgeEvent event) { sent.add(event.getLevel()); }
        }));
        // The ERROR and DEBUG handlers carry other class names but are checked exactly like the
        // INFO and WARN ones.
        assertEquals(Arrays.asList(MyLevel.ERROR), receivedBy(new LogEventListener(null, "error", true) {
            @Override
            void processEvent(BridgeEvent event) { sent.add(event.getLevel()); }
        }));
        assertEquals(Arrays.asList(MyLevel.DEBUG), receivedBy(new LogEventForwarder(null, "debug", true) {
            @Override
            void processEvent(BridgeEvent event) { sent.add(event.getLevel()); }
        }));
    }
}
