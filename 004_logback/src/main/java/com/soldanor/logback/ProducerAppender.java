/*
 * Each logged event is queued, and one daemon thread started in the static initializer takes
 * events off in arrival order, wraps each in MyEvent and hands it to every listener the bridge
 * reports at that moment. The queue and the failed flag are static, so all instances share one
 * queue and one dispatcher. Both are read and written only while holding the queue's lock.
 */
package com.soldanor.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.soldanor.logback_bridge.BridgeClient;
import com.soldanor.logback_bridge.BridgeErrorListener;
import com.soldanor.logback_bridge.BridgeEvent;
import com.soldanor.logback_bridge.MyLevel;
import com.soldanor.logback_bridge.ProducerAppenderBridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Logback appender that forwards log messages to a set of {@link BridgeClient} 
 * objects. It uses {@link ProducerAppenderBridge} to expose the interface 
 * offered by the container for managing those objects.
 */
/*
 <configuration>
 <appender name="producer" class="com.soldanor.logback.ProducerAppender">
 </appender>
 <root level="info">
  <appender-ref ref="producer"/>
 </root>
</configuration>
*/
public class ProducerAppender extends AppenderBase<ILoggingEvent> {

    private static ProducerAppenderBridge getBridge() {
        return ProducerAppenderBridge.getMyInstance();
    }
    
    /**
     * Adapts a logback event to BridgeEvent, reading each value from the wrapped event when asked.
     */
    public static class MyEvent implements BridgeEvent {
        
        private ILoggingEvent ref;
        
        private MyEvent(ILoggingEvent ref) {
            this.ref = ref;
        }

        public Object[] getArgumentArray() {
            return ref.getArgumentArray();
        }
        
        /**
         * Checks thresholds from the highest level down, so WARN fails the ERROR test and returns
         * WARN, and any level below DEBUG falls through to TRACE.
         */
        public MyLevel getLevel() {
            Level level = ref.getLevel();
            if (level.isGreaterOrEqual(Level.ERROR)) {
                return MyLevel.ERROR;
            } else if (level.isGreaterOrEqual(Level.WARN)) {
                return MyLevel.WARN;
            } else if (level.isGreaterOrEqual(Level.INFO)) {
                return MyLevel.INFO;
            } else if (level.isGreaterOrEqual(Level.DEBUG)) {
                return MyLevel.DEBUG;
            } else {
                return MyLevel.TRACE;
            }
        }

        public String getMessage() {
            return ref.getMessage();
        }

        /**
         * Gives "class: message" of the recorded throwable, or null when the event carries none.
         */
        public String getThrowableMessage() {
            if (ref.getThrowableProxy() != null) {
                return ref.getThrowableProxy().getClassName() +
                ": " + ref.getThrowableProxy().getMessage();
            } else {
                return null;
            }
        }

        public String getThreadName() {
            return ref.getThreadName();
        }

        public long getTimeStamp() {
            return ref.getTimeStamp();
        }
    }
    
    private static final LinkedList<ILoggingEvent> queue = new LinkedList<ILoggingEvent>();
    /**
     * Set once the dispatcher loop fails; from then on append drops new events.
     */
    private static boolean failed = false;
    
    static {
        new Thread("PRODUCER APPENDER") {
            {
                this.setDaemon(true);
            }
            public void run() {
                for (;;) {
                    try {
                        // Only exceptions that scoda does not catch itself reach this handler. The
                        // loop then re-enters scoda, so events already queued are still
                        // dispatched.
                        scoda();
                    } catch (RuntimeException | Error t) {
                        synchronized (queue) {
                            failed = true;
                        }
                        logError("Failed to dispatch log messages; dispatching no longer available:", t);
                    }
                }
            }
        }.start();
    }
    
    private static void logError(String msg, Throwable t) {
        BridgeErrorListener errorListener = getBridge().getErrorListener();
        if (errorListener != null) {
            errorListener.onError(msg, t);
        } else {
            // With no error listener the error is lost; the assertion reports it only when
            // assertions are enabled.
            assert false;
        }
    }

    public static void scoda() {
        for (;;) {
            ILoggingEvent le;
            synchronized (queue) {
                // The emptiness test is repeated after each wakeup, because wait can also return
                // on interrupt, and interrupts are ignored.
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
                // The event is taken under the lock, but listeners run outside it, so a slow
                // listener never blocks append.
                le = queue.removeFirst();
            }
            ArrayList<BridgeClient> currListeners = getBridge().getCurrListeners();
            // A null listener list drops this event and moves on to the next.
            if (currListeners == null) {
                assert false;
                continue;
            }
            Iterator<BridgeClient> clients = currListeners.iterator();
            if (clients.hasNext()) {
                MyEvent event = new MyEvent(le);
                // An exception from one listener stops delivery of this event to the listeners
                // after it; it is reported, and the next event is handled normally.
                try {
                    do {
                        BridgeClient cl = clients.next();
                        cl.onLoggingEvent(event);
                    } while (clients.hasNext());
                } catch (RuntimeException | Error t) {
                    logError("Failed to dispatch log message:", t);
                }
            }
        }
    }

    @Override
    protected void append(ILoggingEvent le) {
        // capture the thread name while still on the logging thread
        le.getThreadName();
        // queue for dispatching in background
        synchronized (queue) {
            if (!failed) {
                queue.addLast(le);
                // Wakes the dispatcher if it is waiting on an empty queue.
                queue.notifyAll();
            }
        }
        
    }
    
    /**
     * Writes the inherited name field directly.
     */
    public void setName(String name) {
        this.name = name;
    }
}
