/*
 * Starts the server from a temporary copy of the conf directory, with 50 ms JMX sampling and a
 * test monitor factory appended to server.properties. It then checks the ThreadPool, Load and
 * Session beans in the platform MBeanServer, and checks that a registered SampleListener receives
 * a sample that is the KEXT monitor bean. After the stop it checks that the beans are unregistered
 * and that the log records the failed and finished steps. The finally block stops again, marks the
 * listener closed, clears Kernel.current, and resets logback to its default configuration for
 * later tests in the JVM.
 */
package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.soldanor.component.Kernel;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.kext.monitor.KextMonitorInternalBean;
import com.soldanor.sampling.CollectorRegistry;
import com.soldanor.sampling.SampleListener;
import com.soldanor.sampling.StatisticsSample;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

/**
 * The KEXT and JMX steps of the start: the beans that run are in the platform MBeanServer, sampled,
 * and gone after the stop; the KEXT's monitor bean is the statistics sample.
 */
class JmxStepTest {

    /**
     * Named in server.properties by its class name; its bean, an anonymous KextMonitorInternalBean
     * with no overrides, is what the test expects to arrive as the statistics sample.
     */
    public static class MonitorFactory extends KextMonitorFactory {
        @Override
        public KextMonitorInternalBean createMonitorInternalBean() {
            return new KextMonitorInternalBean() {
            };
        }
    }

    @Test
    void registersTheBeansSamplesThemAndUnregistersThemOnStop(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("conf");
        // Files.walk visits a directory before its contents, starting with conf itself, whose
        // empty relative path resolves to the target, so each directory is created before any file
        // is copied into it.
        try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, conf.resolve(Paths.get("conf").relativize(file).toString()));
            }
        }
        // The leading newline keeps the first appended key off the shipped file's last line when
        // that file doesn't end in one.
        Files.writeString(conf.resolve("server.properties"), "\njmx_sampling_millis=50\nkext_monitor_factory="
                + MonitorFactory.class.getName() + "\n", StandardOpenOption.APPEND);
        LinkedBlockingQueue<StatisticsSample> samples = new LinkedBlockingQueue<>();
        AtomicBoolean closed = new AtomicBoolean();
        // isClosed reads the flag that the finally block sets, so the listener reports itself
        // closed once the test is over.
        SampleListener listener = new SampleListener() {
            @Override
            public String getName() {
                return "test";
            }

            @Override
            public boolean isClosed() {
                return closed.get();
            }

            @Override
            public void onSample(StatisticsSample sample) {
                samples.add(sample);
            }
        };
        // Registered before the start, so samples taken from the first sampling period on can
        // reach the queue.
        CollectorRegistry.register(listener);
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName events = new ObjectName("com.soldanor:type=ThreadPool,name=EVENTS");
        try {
            ServerEnvironment.start(new String[] {conf.toString()});
            int threads = Runtime.getRuntime().availableProcessors();
            // Both maximum and current threads are expected at the processor count, e.g. 8 and 8
            // on an 8-core machine.
            assertEquals(threads, server.getAttribute(events, "MaxThreads"));
            assertEquals(threads, server.getAttribute(events, "CurrentThreads"));
            assertEquals(false, server.getAttribute(events, "IsAsync"));
            // Throughput reads null until a sample has been taken; the loop polls every 20 ms for
            // up to 5 s, which is many 50 ms sampling periods.
            long end = System.currentTimeMillis() + 5000;
            while (server.getAttribute(events, "Throughput") == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue((Double) server.getAttribute(events, "Throughput") >= 0);
            List<?> pools = (List<?>) server.getAttribute(new ObjectName("com.soldanor:type=Load"), "ThreadPools");
            // The list is passed as the message so a failure shows which pools were there.
            assertTrue(pools.containsAll(List.of("ACCEPT", "EVENTS", "SNAPSHOT", "PUMP")), pools.toString());
            assertEquals(false, server.getAttribute(new ObjectName("com.soldanor:type=Session"), "SessionMBeansEnabled"));
            // the Server bean hides its strings: its failure is logged and the others are there
            assertFalse(server.isRegistered(new ObjectName("com.soldanor:type=Server")));

            // poll returns null after 5 s without a sample, and null fails the instanceof check
            // instead of throwing.
            StatisticsSample sample = samples.poll(5, TimeUnit.SECONDS);
            assertTrue(sample instanceof KextMonitorInternalBean);
            assertNotNull(sample.getSampleTime());

            // Stopped inside the try so that unregistration and the closing log lines can be
            // checked; the finally block stops as well, for the case where an assertion failed
            // first.
            ServerEnvironment.stop();
            assertFalse(server.isRegistered(events));
            assertFalse(server.isRegistered(new ObjectName("com.soldanor:type=Load")));
            String log = Files.readString(dir.resolve("logs/server.log"));
            assertTrue(log.contains("JMX: the Server bean failed: "), log);
            assertTrue(log.contains("JMX agent: done"), log);
        } finally {
            ServerEnvironment.stop();
            closed.set(true);
            // Clears the static kernel reference so no kernel from this start is left for later
            // tests in the same JVM.
            Kernel.current = null;
            // reset drops the appenders the server's configuration installed, and autoConfig
            // reloads logback's default configuration.
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            context.reset();
            new ContextInitializer(context).autoConfig();
        }
    }
}
