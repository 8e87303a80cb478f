package com.soldanor.diff;

import com.soldanor.buffer.FieldDiffer;
import com.soldanor.codec.FieldSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.metadata.Mode;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The diff specifications of an item's fields: which modes and diff algorithms apply to each
 * field, made once per field and kept.
 */
public abstract class Algorithms {

    /** The field specifications of every diff algorithm, and those used when a field declares none. */
    static final class Fields {
        final FieldSpec[] all;
        final FieldSpec[] defaults;

        Fields(FieldSpec[] all, FieldSpec[] defaults) {
            this.all = all;
            this.defaults = defaults;
        }
    }

    static final Fields fields = new Fields(FieldDiffer.DIFF_FIELDS, new FieldSpec[0]);

    static final DiffAlgorithm[] DEFAULT_ALGORITHMS = new DiffAlgorithm[0];

    static final Mode[] EMPTY_MODES = new Mode[0];

    private final ConcurrentHashMap<String, ItemSpec> specs = new ConcurrentHashMap<>();

    public abstract ItemSpec create(String item);

    public abstract ItemSpec createDefault(String item);

    public abstract Mode[] selectModes(String item, Mode[] modes);

    public abstract DiffAlgorithm[] selectDiffAlgorithms(String item, DiffAlgorithm[] algorithms);

    /**
     * The specification of the field, made on first use.
     */
    public ItemSpec findItemSpec(String field) {
        return specs.computeIfAbsent(field, this::create);
    }

    /**
     * The default specification, for a field that has none.
     */
    public ItemSpec getItemSpec(String field) {
        return createDefault(field);
    }

    static <T> T[] concat(T[] first, T element) {
        T[] result = Arrays.copyOf(first, first.length + 1);
        result[first.length] = element;
        return result;
    }

    static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * The specification of a field with the given modes and diff configuration: the diff
     * algorithms' field specifications, in order.
     */
    static ItemSpec createSpec(Combination modes, DiffConfig config) {
        return new ItemSpec(config.fields);
    }
}
