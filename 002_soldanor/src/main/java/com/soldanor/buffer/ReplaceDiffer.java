/*
 * Parses the old and new values as JSON and walks the two trees together from the root. It appends
 * remove, add and replace operations to one array, which is written back as text. Objects are
 * compared member by member, and anything else that differs is replaced whole. A null result, when
 * either value does not parse or gives no tree, means no patch.
 */
package com.soldanor.buffer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.soldanor.codec.ByteCodec;
import com.soldanor.diff.ItemSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.reflect.listener.UpdateListener;

import java.io.IOException;
import java.util.Iterator;

/**
 * A JSON field's new value as a JSON Patch (RFC 6902) of its previous one: the members of the
 * objects that were added, removed or replaced.
 */
final class ReplaceDiffer extends TextDiffer {
    /** Made on first use: FieldDiffer's own initialisation asks for it. */
    private static final class Instance {
        static final ReplaceDiffer value = new ReplaceDiffer();
    }
    private static final ObjectMapper mapper = new ObjectMapper();

    private ReplaceDiffer() {
        super("J", "json_patch", DiffAlgorithm.JSON_PATCH, 2);
    }

    static ReplaceDiffer getInstance() {
        return Instance.value;
    }

    @Override
    protected String computeDiff(ByteCodec previous, ByteCodec current, ItemSpec item, UpdateListener cx) {
        try {
            JsonNode source = mapper.readTree(previous.asText());
            JsonNode target = mapper.readTree(current.asText());
            if (source == null || target == null) {
                return null;
            }
            ArrayNode patch = mapper.createArrayNode();
            // The empty path addresses the whole document, so two different non-object roots give
            // a single replace at "".
            diff("", source, target, patch);
            return mapper.writeValueAsString(patch);
        } catch (IOException e) {
            // not JSON: no patch
            return null;
        }
    }

    private static void diff(String path, JsonNode source, JsonNode target, ArrayNode patch) {
        if (source.equals(target)) {
            return;
        }
        // Arrays and scalars are not diffed inside: [1,2] to [1,3] replaces the whole array at its
        // path.
        if (!source.isObject() || !target.isObject()) {
            patch.addObject().put("op", "replace").put("path", path).set("value", target);
            return;
        }
        // Removals of old members come first, then the additions and nested changes of the new
        // members, in the order of the new object.
        for (Iterator<String> names = source.fieldNames(); names.hasNext();) {
            String name = names.next();
            if (!target.has(name)) {
                patch.addObject().put("op", "remove").put("path", path + "/" + escape(name));
            }
        }
        for (Iterator<String> names = target.fieldNames(); names.hasNext();) {
            String name = names.next();
            if (source.has(name)) {
                // For example, {"a":{"b":1}} to {"a":{"b":2}} recurses to give one replace at
                // "/a/b" with value 2.
                diff(path + "/" + escape(name), source.get(name), target.get(name), patch);
            } else {
                ObjectNode op = patch.addObject().put("op", "add").put("path", path + "/" + escape(name));
                op.set("value", target.get(name));
            }
        }
    }

    private static String escape(String name) {
        // "~" must be escaped first, or the "~" of each "~1" would become "~01": "a/b~c" gives
        // "a~1b~0c".
        return name.replace("~", "~0").replace("/", "~1");
    }
}
