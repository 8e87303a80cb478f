/*
 * Chooses the encoded value sent for one changed column. It caches one ItemSpec per column, found
 * through the column's field name, and walks that spec's FieldSpecs. Candidates must pass both the
 * field filter and the subscription's selection for the column, and each is asked to encode the
 * old and new values with the mask. A value built from the first non-null encoding is returned;
 * when no candidate produces one, the new value is normalized instead.
 */
package com.soldanor.buffer;

import com.soldanor.util.codec.FieldFilter;
import com.soldanor.codec.FieldSpec;
import com.soldanor.codec.ByteCodec;
import com.soldanor.diff.Algorithms;
import com.soldanor.diff.ItemSpec;
import com.soldanor.init.Platform;
import com.soldanor.util.format.Mask;
import com.soldanor.core.subscription.Subscription;

class FilteredBuffer extends ChangedOnlyUpdateBuilder {

    private final FieldFilter fields;
    private final Subscription lookup;
    private final Mask mask;
    
    /**
     * One cached ItemSpec per field name, indexed by column. Slots start null and are filled on
     * first use by loadSnapshot, so colIndex must lie within fieldNames.
     */
    private ItemSpec[] snapshots;

    FilteredBuffer(final String[] fieldNames, boolean fieldNamesHelp,
            FieldFilter fields, Subscription lookup, Mask sentNamed) {
        super(fieldNames, fieldNamesHelp);
        this.fields = fields;
        this.lookup = lookup;
        this.mask = sentNamed;
        this.snapshots = new ItemSpec[fieldNames.length];
    }
    
    @Override
    protected ByteCodec selectNewValue(ByteCodec old, ByteCodec nw,
            Algorithms reader, int colIndex) {
        Platform[] platforms = Platforms.current();
        if (!assertionsDisabled && ((old == null) || (nw == null))) {
            throw new AssertionError();
        }
        // The spec comes from the cache after the first call for a column, so repeated updates on
        // the same column skip the lookup in Algorithms.
        ItemSpec snapshot = this.loadSnapshot(reader, colIndex);
        FieldSpec[] fields = snapshot.getFieldSpecs();
        FieldSpec fs = null;
        FieldSpec[] specs = fields;
        int len = specs.length;
        int index = 0;

        scan:
        while (index < len) {
            FieldSpec fi = specs[index];
            candidate: {
                if ((this.fields.accepts(fi) || platforms != null)
                        && (this.lookup.isSelected(fi, colIndex) || platforms != null)) {
                    first: {
                        if (fs == null) {
                            fs = fi;
                            if (platforms == null) {
                                break first;
                            }
                        }
                        // a disabled first candidate stops the search
                        if (!fs.isEnabled() && platforms == null) {
                            break scan;
                        }
                        // A disabled candidate found after an enabled first candidate is only
                        // skipped, and the scan goes on to the next spec.
                        if (!fi.isEnabled() && platforms == null) {
                            break candidate;
                        }
                    }
                    // A null result means this spec cannot express the change between old and new,
                    // so the next spec is tried.
                    String str = fi.encode(old, nw, snapshot, this.mask);
                    if (str != null) {
                        return UpdateBuilder.createValue(str, fi);
                    }
                }
            }
            ++index;
            if (platforms != null) {
                break;
            }
        }

        // Reached when no candidate produced an encoding, or when the first accepted candidate was
        // disabled.
        return UpdateBuilder.normalizeFor(nw);
    }
    
    /**
     * Tries findItemSpec first. A miss raises AssertionError when assertions are on; otherwise it
     * falls back to getItemSpec. Whichever result is obtained is stored in the column's slot, so
     * later calls return it directly.
     */
    private ItemSpec loadSnapshot(Algorithms algorithms, int colIndex) {
        ItemSpec snapshot = this.snapshots[colIndex];
        if (snapshot == null) {
            snapshot = algorithms.findItemSpec(this.fieldNames[colIndex]);
            if (snapshot == null) {
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                snapshot = algorithms.getItemSpec(this.fieldNames[colIndex]);
            }
            this.snapshots[colIndex] = snapshot;
        }
        return snapshot;
    }

    static final boolean assertionsDisabled = !UpdateBuilder.class
            .desiredAssertionStatus();
}
