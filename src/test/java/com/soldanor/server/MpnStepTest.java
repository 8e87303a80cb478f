package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.soldanor.mpn.MpnController;
import com.soldanor.mpndb.StoredRecord;
import com.soldanor.mpndb.beans.Device;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

class MpnStepTest {

    @Test
    void opensTheStoreAndGoesOnPastTheHiddenStringClasses(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("conf");
        try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, conf.resolve(Paths.get("conf").relativize(file).toString()));
            }
        }
        System.setProperty("h2.baseDir", dir.toString());
        try {
            ServerEnvironment.start(new String[] {conf.toString()});
            MpnController controller = ServerEnvironment.mpnController;
            assertNotNull(controller);
            StoredRecord tr = controller.getDatabase().begin("read");
            try {
                assertNull(controller.getDatabase().get(tr, Device.class, "none"));
            } finally {
                controller.getDatabase().release(tr);
            }
            assertTrue(Files.exists(dir.resolve("mpndb.mv.db")));
            assertNull(controller.getRequestBuilder());

            ServerEnvironment.stop();
            ServerEnvironment.awaitStop();
            String log = Files.readString(dir.resolve("logs/server.log"));
            assertTrue(log.contains("MPN store: done"), log);
            // the first use in the JVM fails in the static block, a later one as not initialised
            String hidden = "failed: java.lang.(ExceptionInInitializerError|NoClassDefFoundError)";
            assertTrue(Pattern.compile("MPN request parsing: " + hidden).matcher(log).find(), log);
            assertTrue(Pattern.compile("MPN APNs adapter: " + hidden).matcher(log).find(), log);
            assertTrue(log.contains("com.soldanor.mpn.apns.ApnsAdapter"), log);
            assertTrue(log.contains("Server started"), log);
            assertTrue(log.contains("Server stopped"), log);
        } finally {
            System.clearProperty("h2.baseDir");
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            context.reset();
            new ContextInitializer(context).autoConfig();
        }
    }
}
