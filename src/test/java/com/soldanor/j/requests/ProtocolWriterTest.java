/*
 * Binds a recording Dispatcher to a bare SessionHandle, then sends one error and five item updates
 * through new ProtocolWriter instances built on that handle with different flag pairs. It then
 * compares everything sent, in order, with one expected list.
 */
package com.soldanor.j.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.core.model.ItemFlag;
import com.soldanor.dispatch.Item;
import com.soldanor.session.SessionHandle;
import com.soldanor.subscription2.ErrorType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The answers to a session's requests go out through the dispatcher bound to its handle: an error
 * with its code and text; a full update; a skippable item only when recovering.
 */
class ProtocolWriterTest {

    @Test
    void theAnswersGoThroughTheDispatcherOfTheSessionsHandle() {
        List<String> sent = new ArrayList<>();
        SessionHandle handle = new SessionHandle() {
        };
        Dispatcher.bind(handle, new Dispatcher() {
            @Override
            public void flush() {
            }

            @Override
            public void send(String value, boolean enabled) {
                // A value sent with enabled false is recorded with a leading bar, so the expected
                // list shows the flag of each send.
                sent.add(enabled ? value : "|" + value);
            }
        });
        Item plain = new Item(new Item.Group("g"), "a");
        // Marked SKIPPABLE, this item is sent three times with different writer flags.
        Item skippable = new Item(null, "b", null, null, null, ItemFlag.SKIPPABLE);
        Item failed = new Item(null, "c", null, null, ErrorType.PROVIDER);

        // handleError reports true and sends three values.
        assertTrue(new ProtocolWriter(handle, false, false).handleError(ErrorType.PROVIDER, "no data"));
        new ProtocolWriter(handle, true, false).onItemUpdate(plain);
        new ProtocolWriter(handle, true, false).onItemUpdate(skippable);
        new ProtocolWriter(handle, true, true).onItemUpdate(skippable);
        new ProtocolWriter(handle, true, false).onItemUpdate(failed);
        new ProtocolWriter(handle, false, false).onItemUpdate(skippable);
        assertEquals(List.of("ERROR", "|1", "|no data", "UPDATE", "DONE", "UPDATE", "DONE",
                "UPDATE", "|1", "UPDATE", "DONE", "DONE"), sent);
    }
}
