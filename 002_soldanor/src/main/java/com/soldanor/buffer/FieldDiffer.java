/*
 * Base for field specs that encode a value as a textual diff from the previous value. encode runs
 * three subclass hooks in order: canDiff screens the pair, computeDiff builds the patch and verify
 * checks the patch against the current value. A rejection from any step yields null, and so does a
 * StringBytes operand. DIFF_FIELDS holds the two concrete instances.
 */
package com.soldanor.buffer;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.FieldSpec;
import com.soldanor.codec.StringBytes;
import com.soldanor.diff.ItemSpec;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.reflect.listener.UpdateListener;

public abstract class FieldDiffer implements FieldSpec {
	
	/**
	 * UpdateBuilder's static initializer reads this array and collects the compressed specs into
	 * its applicable diff flags.
	 */
	public static final FieldSpec[] DIFF_FIELDS = {
		DiffMatchPatchAlgorithm.getInstance(),
		ReplaceDiffer.getInstance()
	};
	
	private final String name, description;
	private final DiffAlgorithm algorithm;
	private final int rank;

	protected FieldDiffer(String name, String description, DiffAlgorithm algorithm, int rank) {
		this.name = name;
		this.description = description;
		this.algorithm = algorithm;
		this.rank = rank;
	}

	/**
	 * getKey returns the short name and getName returns the description, so the key and the
	 * display name differ.
	 */
	@Override
	public String getKey() {
		return this.name;
	}

	@Override
	public String getName() {
		return this.description;
	}
	
	@Override
	public DiffAlgorithm getDiffAlgorithm() {
		return this.algorithm;
	}
	
	@Override
	public int getVersion() {
		return this.rank;
	}

	@Override
	public abstract boolean isEnabled();
	@Override
	public abstract boolean isCompressed();

	@Override
	public String encode(ByteCodec previous, ByteCodec current, ItemSpec item, UpdateListener cx) {
		if (previous instanceof StringBytes || current instanceof StringBytes) {
			// string values are never expected here
			assert false;
			return null;
		}
		if (!canDiff(previous, current, item)) {
			// discard invalid or unsuitable candidates
			return null;
		}
		String diff = computeDiff(previous, current, item, cx);
		if (diff == null) {
			// difference computation failed
			return null;
		}
		if (!verify(diff, current)) {
			// difference verification failed
			return null;
		}
		return diff;
	}
	
	protected abstract boolean canDiff(ByteCodec previous, ByteCodec current, ItemSpec item);

	protected abstract String computeDiff(ByteCodec previous, ByteCodec current, ItemSpec item, UpdateListener cx);
	
	protected abstract boolean verify(String patch, ByteCodec current);
	
}
