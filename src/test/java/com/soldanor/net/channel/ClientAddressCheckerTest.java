/*
 * Tests the ban decisions BanClientFilter makes through the checker, which is registered on the
 * bridge before each test and removed after it. Each decision is asked for a logging event whose
 * arguments are a socket and, optionally, a reported server address. A banned address that matches
 * gives DENY, and anything else gives NEUTRAL.
 */
package com.soldanor.net.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.spi.FilterReply;

import com.soldanor.logback.BanClientFilter;
import com.soldanor.logback_bridge.ExtractClientFilterBridge;
import com.soldanor.net.socket.ServerAddress;

import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the server's checker as BanClientFilter applies them.
 */
class ClientAddressCheckerTest {

    private final BanClientFilter filter = new BanClientFilter();

    @BeforeEach
    void register() {
        // The checker is registered per test and cleared in unregister, so the bridge's shared
        // instance does not carry it into other test classes.
        ExtractClientFilterBridge.getMyInstance().setService(new ClientAddressChecker());
    }

    @AfterEach
    void unregister() {
        ExtractClientFilterBridge.getMyInstance().setService(null);
    }

    private static FilterReply decide(BanClientFilter filter, Object... args) {
        // Each decision uses a fresh INFO event carrying args as its argument array.
        return filter.decide(new LoggingEvent(ClientAddressCheckerTest.class.getName(),
                new LoggerContext().getLogger("test"), Level.INFO, "connection {} {}", null, args));
    }

    /**
     * Overrides getInetAddress so that an unconnected socket reports the given remote address.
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
    void usePreferredChecksOnlyTheReportedAddress() throws Exception {
        Object[] args = {socketFrom("10.0.0.1"), new ServerAddress(InetAddress.getByName("10.0.0.2"), 40000)};
        filter.setAddress("10.0.0.2");
        assertEquals(FilterReply.DENY, decide(filter, args));
        filter.setAddress("10.0.0.1");
        assertEquals(FilterReply.NEUTRAL, decide(filter, args));
        // Without a reported address the socket's one counts.
        assertEquals(FilterReply.DENY, decide(filter, socketFrom("10.0.0.1")));

        filter.setUsePreferred("false");
        assertEquals(FilterReply.DENY, decide(filter, args));
        filter.setAddress("10.0.0.2");
        assertEquals(FilterReply.DENY, decide(filter, args));
        filter.setAddress("10.0.0.3");
        assertEquals(FilterReply.NEUTRAL, decide(filter, args));
    }

    @Test
    void anAddressThatCannotBeResolvedBansNothing() throws Exception {
        filter.setAddress("10.0.0.1");
        filter.setIncludeSessions("true");
        // An address that cannot be parsed replaces the earlier banned one with null, so nothing
        // is banned after it.
        filter.setAddress("[10.0.0.1");
        assertEquals(null, filter.getAddress());
        assertEquals(FilterReply.NEUTRAL, decide(filter, socketFrom("10.0.0.1")));
        // A plain unconnected socket reports no address and is likewise neutral.
        assertEquals(FilterReply.NEUTRAL, decide(filter, new Socket()));
    }
}
