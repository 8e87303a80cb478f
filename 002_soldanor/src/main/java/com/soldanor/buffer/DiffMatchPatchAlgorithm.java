/*
 * Diffs the two values as lists of characters and walks the resulting deltas in source order. For
 * each delta it writes a copy of the unchanged run before it, then the inserted text, then the
 * deleted count, and at the end a copy of any tail. The single instance is reached through a
 * holder class, and TextDiffer keeps the result only when it is shorter than the new value.
 */
package com.soldanor.buffer;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.soldanor.codec.ByteCodec;
import com.soldanor.diff.ItemSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.reflect.listener.UpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field's new value as a patch of its previous one: the copied, added and deleted runs of
 * characters (a Myers diff), in the compact delta form that {@link DeltaStringDecoder} reads.
 */
final class DiffMatchPatchAlgorithm extends TextDiffer {
    /** Made on first use: FieldDiffer's own initialisation asks for it. */
    private static final class Instance {
        /**
         * Class initialisation of the holder makes this one instance, visible to all threads,
         * without a lock.
         */
        static final DiffMatchPatchAlgorithm value = new DiffMatchPatchAlgorithm();
    }

    private DiffMatchPatchAlgorithm() {
        super("P", "diff_match_patch", DiffAlgorithm.DIFF_MATCH_PATCH, 1);
    }

    static DiffMatchPatchAlgorithm getInstance() {
        return Instance.value;
    }

    @Override
    protected String computeDiff(ByteCodec previous, ByteCodec current, ItemSpec item, UpdateListener cx) {
        String source = previous.asText();
        List<AbstractDelta<Character>> deltas = DiffUtils.diff(chars(source), chars(current.asText())).getDeltas();
        CompactDeltaEncoder encoder = new CompactDeltaEncoder();
        // The index in the old text up to which operations have been written.
        int position = 0;
        for (AbstractDelta<Character> delta : deltas) {
            // This copy is zero when a delta starts at the text's start or where the previous
            // delta ended. Example: "abcd" to "abXd" gives copy 2, add "X", delete 1, and then the
            // tail copy 1.
            encoder.writeCopy(delta.getSource().getPosition() - position);
            List<Character> added = delta.getTarget().getLines();
            if (!added.isEmpty()) {
                StringBuilder text = new StringBuilder(added.size());
                for (Character c : added) {
                    text.append(c.charValue());
                }
                encoder.writeAdd(text.toString());
            }
            int deleted = delta.getSource().size();
            if (deleted > 0) {
                encoder.writeDelete(deleted);
            }
            position = delta.getSource().getPosition() + deleted;
        }
        if (position < source.length()) {
            encoder.writeCopy(source.length() - position);
        }
        return encoder.build();
    }

    /**
     * Each char is one element, so a character outside the Basic Multilingual Plane counts as two.
     */
    private static List<Character> chars(String text) {
        List<Character> list = new ArrayList<>(text.length());
        for (int i = 0; i < text.length(); i++) {
            list.add(text.charAt(i));
        }
        return list;
    }
}
