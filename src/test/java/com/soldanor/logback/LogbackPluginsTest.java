/*
 * Points the two bridge singletons at a temporary configuration folder and a ClientAddressChecker,
 * then replaces logback's configuration with plugins-logback.xml. The tests register BridgeClient
 * callbacks on the ProducerAppenderBridge singleton, log through SLF4J, and poll queues with
 * timeouts for what the callbacks receive. After all tests, logback is reset to its automatic
 * configuration and both bridges are cleared, so other tests see the usual setup.
 */
package com.soldanor.logback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.ContextInitializer;

import com.soldanor.logback_bridge.BridgeClient;
import com.soldanor.logback_bridge.BridgeEvent;
import com.soldanor.logback_bridge.ExtractClientFilterBridge;
import com.soldanor.logback_bridge.MyLevel;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.logback_bridge.RelativeFileAppenderBridge;
import com.soldanor.net.channel.ClientAddressChecker;
import com.soldanor.net.channel.Session;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-ins under logback, configured from plugins-logback.xml, joined to the server as the
 * start joins them.
 */
class LogbackPluginsTest {

    /**
     * Static so the BeforeAll method can use it; one folder serves every test in the class.
     */
    @TempDir
    static Path confDir;

    private static final Logger log = LoggerFactory.getLogger("plugins.test");

    @BeforeAll
    static void configure() throws Exception {
        // Both bridges are set before doConfigure loads the file.
        RelativeFileAppenderBridge.getMyInstance().setLsConfDir(confDir.toString());
        ExtractClientFilterBridge.getMyInstance().setService(new ClientAddressChecker());
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops the appenders and loggers of the current configuration before the file is
        // applied.
        context.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        configurator.doConfigure(LogbackPluginsTest.class.getResource("plugins-logback.xml"));
    }

    @AfterAll
    static void restore() throws Exception {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();
        new ContextInitializer(context).autoConfig();
        RelativeFileAppenderBridge.getMyInstance().setLsConfDir(null);
        ExtractClientFilterBridge.getMyInstance().setService(null);
    }

    /** A client that keeps the events whose message starts with the prefix. */
    private static BridgeClient collector(String prefix, BlockingQueue<BridgeEvent> into) {
        // Filtering by prefix keeps log lines of other tests and of the plug-ins themselves out of
        // the queue.
        return event -> {
            if (event.getMessage().startsWith(prefix)) {
                into.add(event);
            }
        };
    }

    @Test
    void producerAppenderHandsEventsToEveryRegisteredClient() throws Exception {
        BlockingQueue<BridgeEvent> removedGot = new LinkedBlockingQueue<>();
        BlockingQueue<BridgeEvent> keptGot = new LinkedBlockingQueue<>();
        BridgeClient removed = collector("appender", removedGot);
        BridgeClient kept = collector("appender", keptGot);
        ProducerAppenderBridge bridge = ProducerAppenderBridge.getMyInstance();
        bridge.addListener(removed);
        bridge.addListener(kept);
        try {
            long before = System.currentTimeMillis();
            // The event keeps the raw pattern and the argument array apart instead of a formatted
            // message.
            log.warn("appender {}", "value");
            BridgeEvent event = keptGot.poll(5, TimeUnit.SECONDS);
            assertNotNull(event);
            assertEquals(MyLevel.WARN, event.getLevel());
            assertEquals("appender {}", event.getMessage());
            assertArrayEquals(new Object[] {"value"}, event.getArgumentArray());
            assertEquals(Thread.currentThread().getName(), event.getThreadName());
            assertTrue(event.getTimeStamp() >= before && event.getTimeStamp() <= System.currentTimeMillis());
            assertNull(event.getThrowableMessage());
            // The other client received an equal event.
            assertEquals(event, removedGot.poll(5, TimeUnit.SECONDS));

            bridge.removeListener(removed);
            log.info("appender after removal");
            // The removed client came first in the list, so it would have had the event by now.
            assertEquals("appender after removal", keptGot.poll(5, TimeUnit.SECONDS).getMessage());
            assertTrue(removedGot.isEmpty());
        } finally {
            // Removing again in finally covers a failure before the removal above; both clients
            // leave the singleton so later tests do not see them.
            bridge.removeListener(removed);
            bridge.removeListener(kept);
        }
    }

    /**
     * An unconnected socket that reports the given remote address, used as a log argument for the
     * filter.
     */
    private static Socket socketFrom(String address) throws Exception {
        InetAddress remote = InetAddress.getByName(address);
        return new Socket() {
            @Override
            public InetAddress getInetAddress() {
                return remote;
            }
        };
    }

    /**
     * A Session log argument created from the given address, with fixed port numbers.
     */
    private static Session sessionFrom(String address) throws Exception {
        InetAddress creator = InetAddress.getByName(address);
        return new Session() {
            public InetAddress getAddress() {
                return creator;
            }

            public int getPort() {
                return 50000;
            }

            public int getLocalPort() {
                return 8080;
            }
        };
    }

    @Test
    void banClientFilterDropsEventsAboutTheBannedAddress() throws Exception {
        BlockingQueue<BridgeEvent> got = new LinkedBlockingQueue<>();
        BridgeClient client = event -> {
            // Also keeps the filter's own warnings, which start with BanClientFilter.
            if (event.getMessage().startsWith("filter") || event.getMessage().startsWith("BanClientFilter")) {
                got.add(event);
            }
        };
        ProducerAppenderBridge.getMyInstance().addListener(client);
        try {
            log.info("filter banned {}", socketFrom("10.20.30.40"));
            log.info("filter other {}", socketFrom("10.20.30.41"));
            log.info("filter session {}", sessionFrom("10.20.30.40"));
            log.info("filter other session {}", sessionFrom("10.20.30.41"));
            log.info("filter banned again {}", socketFrom("10.20.30.40"));
            log.info("filter end");

            List<String> messages = new ArrayList<>();
            int warnings = 0;
            long deadline = System.currentTimeMillis() + 5000;
            // Reads until at least one warning and the last message have come, all within one
            // 5-second deadline.
            while (warnings == 0 || !messages.contains("filter end")) {
                // Waits only the time left to the deadline, and a null result fails the test.
                BridgeEvent event = got.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                assertNotNull(event);
                if (event.getMessage().startsWith("BanClientFilter")) {
                    assertEquals(MyLevel.WARN, event.getLevel());
                    warnings++;
                } else {
                    messages.add(event.getMessage());
                }
            }
            assertEquals(List.of("filter other {}", "filter other session {}", "filter end"), messages);
            // Three events were dropped within one interval: no second warning comes.
            assertNull(got.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            ProducerAppenderBridge.getMyInstance().removeListener(client);
        }
    }

    @Test
    void relativeFileAppenderWritesUnderTheConfigurationFolder() throws Exception {
        log.info("job file line");
        // The file is read right after logging, under logs/ in the configuration folder the bridge
        // was given.
        String written = Files.readString(confDir.resolve("logs/plugins-test.log"));
        assertTrue(written.contains("INFO  job file line"), written);
    }
}
