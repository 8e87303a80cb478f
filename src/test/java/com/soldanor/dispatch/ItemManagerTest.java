/*
 * Each test drives a fresh ItemManager, built with two null arguments, together with its registry.
 * The listener installed by the constructor turns every callback into a string in events, so a
 * single list comparison checks both which callbacks fired and their order.
 */
package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.soldanor.server.ResourceException;

/**
 * The items of a session: subscribed and removed by commands, seen in the item registry, told to the
 * items' listener, and disposed with the last removal unless kept alive; a failed call reaches the
 * listener through the response handler.
 */
class ItemManagerTest {

    final List<String> events = new ArrayList<>();
    final ItemManager manager = new ItemManager(null, null);

    /**
     * JUnit builds a new instance for each test method, so the listener and the events list start
     * empty in every test.
     */
    ItemManagerTest() {
        manager.setListener(new SessionItemListener() {
            public void onOpen() {
                events.add("open");
            }

            public void onClose() {
                events.add("close");
            }

            public void onData(Item item, boolean flag) {
                events.add("data " + item.getName());
            }

            public void onError() {
                events.add("error");
            }
        });
    }

    @Test
    void subscribeThenRemoveOnTheItemRegistry() throws Exception {
        ItemRegistry registry = manager.getRegistry();
        assertTrue(manager.subscribe(new Subscription(new String[] {"b", "a"})));
        assertEquals(2, registry.getActiveCount());
        assertEquals(List.of("a", "b"), registry.findNames(null));

        // getItems keeps the subscription order, so index 0 is b, while findNames(null) above
        // returned the names sorted.
        Item b = manager.getItems().get(0);
        manager.deliver(b, false);
        manager.remove(b, false);
        assertEquals(List.of("a"), registry.findNames(null));
        assertEquals(1, registry.getActiveCount());
        // Item a is still subscribed, so removing b must not dispose the manager.
        assertFalse(manager.isDisposed());

        // Removing the last item with false disposes the manager and fires close, after the open
        // and data events.
        manager.remove(manager.getItems().get(0), false);
        assertEquals(0, registry.getActiveCount());
        assertTrue(manager.isDisposed());
        assertEquals(List.of("open", "data b", "close"), events);
    }

    @Test
    void aKeptAliveSubscriptionOutlivesItsLastItem() throws Exception {
        manager.subscribe(new Subscription(new String[] {"a"}));
        manager.remove(manager.getItems().get(0), true);
        assertFalse(manager.isDisposed());
        // After a keep-alive removal the manager still answers subscribe, and a subscription with
        // no names returns false.
        assertFalse(manager.subscribe(new Subscription(new String[0])));
    }

    @Test
    void aFailedCallReachesTheListenerThroughTheResponseHandler() {
        PendingCall call = new PendingCall("subscribe");
        manager.watch(call);
        assertEquals(List.of(), events);
        // watch records nothing on its own; only the first error set on the call reaches onError.
        call.setFirstError(new ResourceException("no room"));
        assertEquals(List.of("error"), events);
    }
}
