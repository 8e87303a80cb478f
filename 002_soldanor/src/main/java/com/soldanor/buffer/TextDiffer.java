package com.soldanor.buffer;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.StringSource;
import com.soldanor.diff.ItemSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;

/**
 * The diffs of text values, always enabled: a patch is sent only when it is shorter than the value.
 */
abstract class TextDiffer extends FieldDiffer {

    TextDiffer(String name, String description, DiffAlgorithm algorithm, int rank) {
        super(name, description, algorithm, rank);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompressed() {
        return true;
    }

    @Override
    protected boolean canDiff(ByteCodec previous, ByteCodec current, ItemSpec item) {
        return previous instanceof StringSource && current instanceof StringSource;
    }

    @Override
    protected boolean verify(String patch, ByteCodec current) {
        return patch.length() < current.asText().length();
    }
}
