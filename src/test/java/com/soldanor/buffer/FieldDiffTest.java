/*
 * Tests the field diff encoders and OrderedUpdateFilter. patch feeds the previous and current
 * values to a FieldDiffer as StringSources, and a null result means no patch is sent. The text
 * test round-trips a DiffMatchPatchAlgorithm patch through DeltaStringDecoder and fixes the
 * CompactDeltaEncoder format. The JSON test fixes the patch that ReplaceDiffer builds. The last
 * test drives the filter's threshold, buffer size and sender failures.
 */
package com.soldanor.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.codec.StringSource;
import com.soldanor.common.metadata.UpdateException;
import com.soldanor.core.subscription.SubscriptionTable;
import com.soldanor.diff.Request;
import com.soldanor.diff.UpdateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class FieldDiffTest {

    private static String patch(FieldDiffer differ, String previous, String current) {
        return differ.encode(new StringSource(previous), new StringSource(current), null, null);
    }

    @Test
    void aTextPatchDecodesToTheNewValue() {
        String previous = "price: 100.25 EUR, volume 3000, open";
        String current = "new price: 100.50 EUR, volume 3000";
        String patch = patch(DiffMatchPatchAlgorithm.getInstance(), previous, current);
        assertNotNull(patch);
        // The patch must be shorter than the new value, or it would not be sent.
        assertTrue(patch.length() < current.length(), patch);
        assertEquals(current, new DeltaStringDecoder(patch, previous).decode());
        // counts in radix 26, the last digit lower case: copy 30, add "X", delete 0
        CompactDeltaEncoder encoder = new CompactDeltaEncoder();
        // 30 is 1×26+4, which gives an upper-case B and then a lower-case e. The add's length of 1
        // gives a lower-case b before its text X. Decoding over 30 x's copies all of them and
        // appends X.
        encoder.writeCopy(30);
        encoder.writeAdd("X");
        assertEquals("BebX", encoder.build());
        assertEquals("x".repeat(30) + "X", new DeltaStringDecoder("BebX", "x".repeat(30)).decode());
    }

    @Test
    void aPatchNoShorterThanTheValueIsNotSent() {
        assertNull(patch(DiffMatchPatchAlgorithm.getInstance(), "abc", "xyz"));
        // ReplaceDiffer returns null as well when the previous value is not JSON.
        assertNull(patch(ReplaceDiffer.getInstance(), "not json {", "{\"a\": 1, \"b\": \"a long text to keep\"}"));
    }

    @Test
    void aJsonPatchNamesTheChangedMembers() {
        // The long unchanged name makes the JSON patch shorter than the new value, so the patch is
        // produced.
        String name = ",\"name\":\"" + "a long instrument name ".repeat(5) + "\"";
        String previous = "{\"bid\":10.5,\"ask\":10.7" + name + ",\"old\":1}";
        String current = "{\"bid\":10.6,\"ask\":10.7" + name + ",\"new\":true}";
        // The removal of old comes first, then the replaced bid, then the added new; the unchanged
        // ask and name are left out.
        assertEquals("[{\"op\":\"remove\",\"path\":\"/old\"},{\"op\":\"replace\",\"path\":\"/bid\",\"value\":10.6},"
                + "{\"op\":\"add\",\"path\":\"/new\",\"value\":true}]", patch(ReplaceDiffer.getInstance(), previous, current));
    }

    private static Request update(long sequence, boolean snapshot) {
        return new UpdateRequest(sequence, snapshot, null, null, Collections.emptyMap());
    }

    @Test
    void theOrderedFilterDropsUpdatesOlderThanItsThresholdAndTheBufferKeepsTheLatest() throws Exception {
        List<Long> sent = new ArrayList<>();
        List<String> reported = new ArrayList<>();
        OrderedUpdateFilter filter = new OrderedUpdateFilter(
                new SubscriptionTable(new String[] {"a"}, 2, new SubscriptionTable.State(0, true)), 1, null);
        filter.createSender(request -> {
            // Sequence 5 makes the sender throw, to show that a failed send is reported and the
            // next update is still sent.
            if (request.getSequence() == 5) {
                throw new UpdateException("session closed");
            }
            sent.add(request.getSequence());
        }, reported::add);

        filter.deliver(update(1, false), false, null, null, reported::add); // no threshold yet: dropped
        filter.setThreshold(3);
        filter.deliver(update(2, false), false, null, null, reported::add); // older: dropped
        filter.deliver(update(2, true), true, null, null, reported::add); // from the buffer: kept
        filter.deliver(update(3, false), false, null, null, reported::add);
        // Trace of the buffer: snapshot 2, then 3, then 4, which is one more than the size of 2.
        // Snapshot 2 is dropped and reported, leaving 3 and 4 as the backlog. Updates 1 and 2,
        // dropped by the threshold, are not reported.
        filter.deliver(update(4, false), false, null, null, reported::add); // past the size of 2: 2 dropped
        assertEquals(2, filter.getBacklog());
        assertEquals(1, filter.getLimit());
        filter.flush();
        assertEquals(List.of(3L, 4L), sent);

        filter.deliver(update(5, false), false, null, null, reported::add);
        filter.deliver(update(6, false), false, null, null, reported::add);
        filter.flush(); // 5 fails, 6 still goes
        assertEquals(List.of(3L, 4L, 6L), sent);
        // Only the buffer drop and the failed send reach reported, each naming its sequence.
        assertEquals(List.of("Dropped snapshot 2 of null", "Not sent: update 5 of null: session closed"), reported);
    }

}
