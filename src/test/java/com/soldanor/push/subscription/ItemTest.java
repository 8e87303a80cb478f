/*
 * Tests an item's state and token rules, the notifier that hands an item to a processor, and how
 * item handles compare and report their binding's mode. State and token together decide the
 * answers. A token must be set before the state can become 1, which gives an active item that is
 * not running until the token is reset.
 */
package com.soldanor.push.subscription;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.codec.NumberSource;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.reflect.context.ExecutionContext;
import com.soldanor.subscription.SubscriptionTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An item's state and token, its notifier, and the handles of its tables' items.
 */
class ItemTest {

    @Test
    void stateAndTokenTellActiveRunningAndStopped() {
        Item item = new Item(7, null);
        assertTrue(item.isStopped());
        assertThrows(AssertionError.class, () -> item.setState(1));

        // With a token set, state 1 means active but not yet running. Resetting the token makes
        // the item running, and a second reset, with no token left, throws.
        item.setToken("t");
        item.setState(1);
        assertTrue(item.isActive());
        assertFalse(item.isRunning());
        item.resetToken();
        assertTrue(item.isRunning());
        assertThrows(AssertionError.class, item::resetToken);

        // State -1 returns the item to stopped.
        item.setState(-1);
        assertTrue(item.isStopped());
    }

    @Test
    void notifierProcessesItsItemInTheProcessorsContext() throws Exception {
        ExecutionContext context = new ExecutionContext() { };
        List<Item> processed = new ArrayList<Item>();
        ItemProcessor processor = new ItemProcessor() {
            public void process(Item item) {
                processed.add(item);
            }

            public ExecutionContext getResult() {
                return context;
            }
        };
        // describe reports the item number 42 as text.
        Item item = new Item(42, new NumberSource("label"));
        ItemNotifier notifier = new ItemNotifier(item, processor);

        // perform hands the item once to the processor's process method, and getContext returns
        // the processor's getResult.
        notifier.perform();
        assertEquals(List.of(item), processed);
        assertEquals("42", notifier.describe());
        assertSame(context, notifier.getContext());
    }

    @Test
    void handlesOfOtherIndexesDifferAndTheModeIsTheBindings() {
        TableBinding binding = new TableBinding() {
            public SubscriptionTable getSubscription() {
                // Throwing here proves that isSameAs decides from the differing indexes 1 and 2
                // without reading the table.
                throw new AssertionError("the table is not read when the indexes differ");
            }

            public Mode getMode() {
                return Mode.MERGE;
            }
        };
        ItemHandle first = new ItemHandle(binding, 1, new NumberSource("a"));
        ItemHandle second = new ItemHandle(binding, 2, new NumberSource("b"));

        assertFalse(first.isSameAs(second));
        // isMode compares against the binding's mode, which is MERGE here.
        assertTrue(first.isMode(Mode.MERGE));
        assertFalse(first.isMode(Mode.RAW));
    }

    @Test
    void creationFailsWhereTheKeysStringsAreHidden() {
        assertThrows(LinkageError.class, () -> Item.create(1, "", null, null, null, null, null, null, null, null,
                null, false, false, null, null, null, false, null));
        assertThrows(LinkageError.class, () -> new Item(1, null).hasPending());
    }
}
