package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

class ListenersStepTest {

    @Test
    void theListenersStepFailsInsideSocketListenerAndTheStartGoesOn(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("conf");
        try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, conf.resolve(Paths.get("conf").relativize(file).toString()));
            }
        }
        try {
            ServerEnvironment.start(new String[] {conf.toString()});
            ServerEnvironment.stop();
            String log = Files.readString(dir.resolve("logs/server.log"));
            // the first time ExceptionInInitializerError, later NoClassDefFoundError of SocketListener
            assertTrue(log.contains("Listeners: failed: java.lang."), log);
            assertTrue(log.contains("com.soldanor.net.channel.SocketListener"), log);
            assertTrue(log.contains("Server started"), log);
            assertTrue(log.contains("Server stopped"), log);
        } finally {
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            context.reset();
            new ContextInitializer(context).autoConfig();
        }
    }
}
