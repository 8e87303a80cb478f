package com.soldanor.util.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.soldanor.init.LogLevel;
import com.soldanor.logback.BanClientFilter;
import com.soldanor.logback_bridge.ExtractClientFilterBridge;
import com.soldanor.net.channel.ClientAddressChecker;
import com.soldanor.net.channel.Session;
import com.soldanor.net.socket.ServerAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The lines of the listeners' logs carry the client they are about, which BanClientFilter checks through
 * the server's ClientAddressChecker.
 */
class ResponseSinkTest {

    /**
     * An unconnected Socket that only reports a remote address, so no network is used.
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

    @Test
    void theLinesAboutABannedClientAreDropped() throws Exception {
        ch.qos.logback.classic.Logger target = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("test.sinks");
        BanClientFilter filter = new BanClientFilter();
        filter.setAddress("10.0.0.1");
        filter.setIncludeSessions("true");
        filter.start();
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.setContext(target.getLoggerContext());
        appender.addFilter(filter);
        appender.start();
        target.addAppender(appender);
        target.setLevel(Level.INFO);
        // Non-additive, so the lines reach only this appender and not those of the root logger.
        target.setAdditive(false);
        ExtractClientFilterBridge.getMyInstance().setService(new ClientAddressChecker());
        InetAddress banned = InetAddress.getByName("10.0.0.1");
        try {
            SocketFactory factory = ResponseSink.getFactory("test.sinks");
            factory.forSocket(socketFrom("10.0.0.1"), null, null).info("socket banned");
            factory.forSocket(socketFrom("10.0.0.2"), null, null).warn("socket kept", new IOException("cause"));
            factory.forSocket(socketFrom("10.0.0.2"), new ServerAddress(banned, 1000), null).severe("reported banned");
            factory.forSocket(socketFrom("10.0.0.1"), new ServerAddress(InetAddress.getByName("10.0.0.3"), 1000), null)
                    .log(LogLevel.INFO, "reported kept");
            factory.create(new Session() {
                public InetAddress getAddress() {
                    return banned;
                }

                public int getPort() {
                    return 1000;
                }

                public int getLocalPort() {
                    return 8080;
                }
            }).error("session banned");
            com.soldanor.reflect.logging.ResponseSink.getLogger("test.sinks")
                    .log(LogLevel.WARN, "engine banned", socketFrom("10.0.0.1"), null);
            factory.info("no client");

            // Only three lines pass, in the order they were logged.
            assertEquals("socket kept,reported kept,no client",
                    appender.list.stream().map(ILoggingEvent::getMessage).collect(Collectors.joining(",")));
            // The first kept line, "socket kept", carries its IOException.
            assertNotNull(appender.list.get(0).getThrowableProxy());
        } finally {
            ExtractClientFilterBridge.getMyInstance().setService(null);
            target.detachAppender(appender);
        }
    }
}
