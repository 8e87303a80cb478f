package com.soldanor.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import com.soldanor.net.channel.selector.DispatchPools;
import com.soldanor.threading.scheduler.AbstractExecutorPool;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;

class ServerEnvironmentTest {

    @Test
    void bootsWithTheShippedConfigurationAndStops(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("conf");
        try (Stream<Path> files = Files.walk(Paths.get("conf"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, conf.resolve(Paths.get("conf").relativize(file).toString()));
            }
        }
        try {
            ServerEnvironment.start(new String[] {conf.toString()});
            AbstractExecutorPool pool = (AbstractExecutorPool) DispatchPools.shared(null);
            CountDownLatch ran = new CountDownLatch(1);
            pool.execute(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));

            ServerEnvironment.stop();
            ServerEnvironment.awaitStop();
            assertTrue(pool.isClosed());
            String log = Files.readString(dir.resolve("logs/server.log"));
            assertTrue(log.contains("Server started, with 5 dispatch pools"), log);
            assertTrue(log.contains("Server stopped"), log);
        } finally {
            LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
            context.reset();
            new ContextInitializer(context).autoConfig();
        }
    }
}
