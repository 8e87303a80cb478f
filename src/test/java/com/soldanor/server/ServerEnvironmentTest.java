/*
 * Boots the server from a temporary copy of the shipped conf, with H2's base directory in the same
 * temporary directory. It checks that the shared dispatch pool runs a task and that the MPN store
 * answers a read and has created its file. After stop and awaitStop, it checks that the pool is
 * closed and that the log holds the start summary, each hidden-string step failure with its class,
 * the MPN store step and the stop line. The finally block clears the property and reloads
 * logback's default configuration.
 */
package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.soldanor.mpn.MpnController;
import com.soldanor.mpndb.StoredRecord;
import com.soldanor.mpndb.beans.Device;
import com.soldanor.net.channel.selector.DispatchPools;
import com.soldanor.threading.scheduler.AbstractExecutorPool;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

/**
 * The start with the shipped configuration: each step is logged with its outcome, those that fail in a
 * class that hides its strings don't stop it, and the stop closes what the steps opened.
 */
class ServerEnvironmentTest {

    /** The first use in the JVM fails in the static block, a later one as not initialised. */
    private static final String HIDDEN = "failed: java.lang.(ExceptionInInitializerError|NoClassDefFoundError)";

    @Test
    void bootsWithTheShippedConfigurationAndStops(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("conf");
        try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, conf.resolve(Paths.get("conf").relativize(file).toString()));
            }
        }
        // h2.baseDir makes H2 place relative database files under the temporary directory, which
        // is why mpndb.mv.db is looked for there.
        System.setProperty("h2.baseDir", dir.toString());
        try {
            ServerEnvironment.start(new String[] {conf.toString()});
            // Cast to AbstractExecutorPool to reach isClosed, checked after the stop.
            AbstractExecutorPool pool = (AbstractExecutorPool) DispatchPools.shared(null);
            // The latch proves that a task submitted to the shared pool runs within 5 s.
            CountDownLatch ran = new CountDownLatch(1);
            pool.execute(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));

            // the MPN store is open
            MpnController controller = ServerEnvironment.mpnController;
            assertNotNull(controller);
            // The record opened with begin is released in finally, so it is given back even when
            // the lookup assertion fails.
            StoredRecord tr = controller.getDatabase().begin("read");
            try {
                assertNull(controller.getDatabase().get(tr, Device.class, "none"));
            } finally {
                controller.getDatabase().release(tr);
            }
            // H2's MVStore keeps a database in a file ending in .mv.db.
            assertTrue(Files.exists(dir.resolve("mpndb.mv.db")));

            ServerEnvironment.stop();
            // awaitStop is called before the pool and the log are inspected, so the checks are
            // made after the stop has been awaited.
            ServerEnvironment.awaitStop();
            assertTrue(pool.isClosed());
            String log = Files.readString(dir.resolve("logs/server.log"));
            assertTrue(log.contains("Server started, with 5 dispatch pools"), log);
            for (String step : new String[] {"Components", "Adapter sets", "MPN request parsing", "MPN APNs adapter",
                    "Listeners"}) {
                // The step names have no regex metacharacters, so they compile as literals, e.g.
                // "Listeners: failed: java.lang.NoClassDefFoundError" matches.
                assertTrue(Pattern.compile(step + ": " + HIDDEN).matcher(log).find(), log);
            }
            // The failures must also name the class whose strings are hidden.
            for (String hidden : new String[] {"com.soldanor.component.ComponentBase",
                    "com.soldanor.o.g.adapters.AdapterSetLoader", "com.soldanor.mpn.apns.ApnsAdapter",
                    "com.soldanor.net.channel.SocketListener"}) {
                assertTrue(log.contains(hidden), log);
            }
            assertTrue(log.contains("MPN store: done"), log);
            assertTrue(log.contains("Server stopped"), log);
        } finally {
            System.clearProperty("h2.baseDir");
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            context.reset();
            new ContextInitializer(context).autoConfig();
        }
    }
}
