package com.soldanor.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.buffer.UpdateBuilder;
import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.FieldSpec;
import com.soldanor.codec.FlagSet;
import com.soldanor.codec.StringBytes;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.kernel.subscription.Subscription;
import com.soldanor.push.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * An item's updates from the data adapter's event to the values of an outgoing update.
 */
class UpdateFlowTest {

    private static final String[] FIELDS = {"last", "news"};

    private static Subscription subscription(boolean command) {
        return new Subscription() {
            @Override
            public boolean isCommand() {
                return command;
            }

            @Override
            public boolean isSelected(FieldSpec spec, int fieldIndex) {
                return true;
            }
        };
    }

    /** An item whose updates are collected as they reach its subscription. */
    private static com.soldanor.diff.Session item(List<Request> received) {
        com.soldanor.diff.Session item = new com.soldanor.diff.Session("item1", 1, null);
        item.addListener(new StreamListener() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public String getName() {
                return "item1";
            }

            @Override
            public void onUpdate(Request data) {
                received.add(data);
            }

            @Override
            public void setFlag(boolean flag) {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
        return item;
    }

    private static Map<String, Object> values(String last, String news) {
        Map<String, Object> values = new HashMap<>();
        values.put("last", last);
        if (news != null) {
            values.put("news", news);
        }
        return values;
    }

    private static List<ByteCodec> build(UpdateBuilder builder, Request request, Algorithms algorithms) {
        builder.bindValues((ValueSource) request);
        ArrayList<ByteCodec> out = new ArrayList<>();
        builder.appendValues(out, algorithms);
        builder.reset();
        return out;
    }

    @Test
    void changedOnlyUpdatesSendWhatChanged() {
        List<Request> received = new ArrayList<>();
        com.soldanor.diff.Session item = item(received);
        item.updateMap(values("10.5", "opening"), true);
        item.endSnapshot();
        item.updateMap(values("10.6", "opening"), false);
        item.updateMap(values("10.6", null), false);
        assertEquals(4, received.size());
        assertTrue(received.get(0).isSnapshot());
        assertEquals(2, received.get(1).getSequence());

        UpdateBuilder builder = UpdateBuilder.create(FIELDS, false, subscription(false), () -> new FlagSet(0, null), null);
        assertTrue(builder.isChangedOnly());
        Algorithms algorithms = item.getAlgorithms();
        assertEquals("[10.5, opening]", build(builder, received.get(0), algorithms).toString());
        List<ByteCodec> second = build(builder, received.get(2), algorithms);
        assertSame(Session.UNCHANGED, second.get(1));
        assertEquals("10.6", second.get(0).asText());
        List<ByteCodec> third = build(builder, received.get(3), algorithms);
        assertSame(Session.UNCHANGED, third.get(0));
        assertSame(Session.NULL_VALUE, third.get(1));
    }

    @Test
    void aSnapshotReportsMissingFieldsAsUnchangedUntilItsFirstReset() {
        List<Request> received = new ArrayList<>();
        com.soldanor.diff.Session item = item(received);
        item.updateMap(values("1", null), true);
        item.updateMap(values("2", null), false);

        UpdateBuilder builder = UpdateBuilder.create(FIELDS, true, subscription(true), null, null);
        assertEquals(false, builder.isChangedOnly());
        List<ByteCodec> first = build(builder, received.get(0), null);
        assertSame(Session.UNCHANGED, first.get(1));
        List<ByteCodec> second = build(builder, received.get(1), null);
        assertEquals("2", second.get(0).asText());
        assertSame(Session.NULL_VALUE, second.get(1));
    }

    @Test
    void aClientThatDecodesPatchesGetsTheDeclaredDiffOnEachChange() {
        List<Request> received = new ArrayList<>();
        com.soldanor.diff.Session item = item(received);
        Map<String, DiffAlgorithm[]> order = new HashMap<>();
        order.put("news", new DiffAlgorithm[] {DiffAlgorithm.DIFF_MATCH_PATCH});
        item.declareOrder(order);
        String news = "Markets open higher as investors weigh the latest economic data";
        item.updateMap(values("1", news), true);
        item.updateMap(values("2", news.replace("higher", "lower")), false);
        item.updateMap(values("2", "short"), false);

        UpdateBuilder builder = UpdateBuilder.create(FIELDS, false, subscription(false), () -> new FlagSet(1, null), null);
        Algorithms algorithms = item.getAlgorithms();
        assertEquals(news, build(builder, received.get(0), algorithms).get(1).asText());
        List<ByteCodec> second = build(builder, received.get(1), algorithms);
        assertEquals("2", second.get(0).asText()); // no order declared: sent whole
        StringBytes patch = (StringBytes) second.get(1);
        assertEquals("P", patch.getName());
        assertTrue(patch.asText().length() < news.length(), patch.asText());
        List<ByteCodec> third = build(builder, received.get(2), algorithms);
        assertSame(Session.UNCHANGED, third.get(0));
        assertEquals("short", third.get(1).asText()); // a patch would be longer: sent whole
    }
}
