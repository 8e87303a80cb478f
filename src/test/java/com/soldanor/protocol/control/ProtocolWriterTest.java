/*
 * Tests the text that the control protocol's writer and pump put on a shared StringWriter. Item
 * and request writes begin with a session prefix built from session id S1, number 3 and the
 * target, joined by the context's separator. An item then adds its name and CRLF. The push
 * configuration's < and > wrap what the pump's listeners send.
 */
package com.soldanor.protocol.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.soldanor.core.model.ItemFlag;
import com.soldanor.dispatch.Item;
import com.soldanor.protocol.SessionConnection;
import com.soldanor.protocol.transport.BaseTransportFactory;
import com.soldanor.protocol.transport.TransportContext;
import com.soldanor.session.state.SessionState;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * The control protocol's writer: the text of a request's answer and of an item, the error of a
 * refused reroute, and the wrapping of what the sender and the pump send.
 */
class ProtocolWriterTest {

    final StringWriter out = new StringWriter();
    /**
     * | separates the session id, the number, the target and the item name.
     */
    final TransportContext context = new TransportContext("|");
    /**
     * < and > are what the pump wraps a sent message in, as the last expected text shows.
     */
    final PushConfig config = new PushConfig("<", ">");

    SessionConnection connection(String target, boolean active) {
        return new SessionConnection("S1", 3, target, new SessionState(active), out);
    }

    @Test
    void itemLineAfterTheSessionLine() {
        new ProtocolWriter(connection("T", false), context, config).writeItem(new Item(null, "quote", null, null, null, ItemFlag.SKIPPABLE));
        assertEquals("S1|3|T|quote\r\n", out.toString());
    }

    @Test
    void skippableItemOfAnActiveSessionIsLeftOut() {
        ProtocolWriter writer = new ProtocolWriter(connection("T", true), context, config);
        writer.writeItem(new Item(null, "skipped", null, null, null, ItemFlag.SKIPPABLE));
        writer.writeItem(new Item(null, "kept"));
        // The skipped item still writes its session prefix, only without the name and line break,
        // so the kept item's prefix follows on the same line.
        assertEquals("S1|3|TS1|3|T|kept\r\n", out.toString());
    }

    @Test
    void withoutTargetOnlyTheSessionLineIsWritten() {
        ProtocolWriter writer = new ProtocolWriter(connection(null, false), context, config);
        writer.writeItem(new Item(null, "quote"));
        writer.writeRequest(false);
        // With no target, each write stops after the prefix and its trailing separator, with no
        // item name or line break.
        assertEquals("S1|3|S1|3|", out.toString());
    }

    @Test
    void requestAnswerAndRefusedReroute() {
        ProtocolWriter writer = new ProtocolWriter(connection("T", false), context, config);
        writer.writeRequest(true);
        BaseTransportFactory.failOnReroute = true;
        try {
            writer.writeRequest(true);
        } finally {
            // failOnReroute is static, so it is reset in finally to keep it from affecting other
            // tests.
            BaseTransportFactory.failOnReroute = false;
        }
        // The first request writes the prefix and CRLF. The refused reroute writes an error line
        // with code 1 and PROVIDER in place of a second prefix.
        assertEquals("S1|3|T\r\nERROR|1|PROVIDER\r\n", out.toString());
    }

    @Test
    void senderAndPumpWrapTheirTexts() {
        BufferedPump pump = new BufferedPump(connection("T", true), context, 100, config);
        pump.listenerFor(0).sendMessage("hello");
        pump.listenerFor(1).acknowledge("ack", false);
        pump.stop();
        // Only the wrapped message appears, so the acknowledgement and the stop add nothing to
        // this output.
        assertEquals("<hello>", out.toString());
    }

    @Test
    void factoryFailsWhereItsStringsAreHidden() {
        assertThrows(LinkageError.class, TransportFactory::new);
    }
}
