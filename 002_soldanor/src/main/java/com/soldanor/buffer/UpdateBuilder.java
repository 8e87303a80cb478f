package com.soldanor.buffer;

import com.soldanor.codec.ByteCodec;
import com.soldanor.codec.FieldSpec;
import com.soldanor.codec.FlagAccumulator;
import com.soldanor.codec.FlagSet;
import com.soldanor.codec.StringBytes;
import com.soldanor.common.context.DiffContext;
import com.soldanor.core.sender.Sender;
import com.soldanor.core.subscription.SubscriptionTable;
import com.soldanor.diff.Algorithms;
import com.soldanor.diff.Request;
import com.soldanor.diff.ValueSource;
import com.soldanor.metadata.DataSchema;
import com.soldanor.push.Session;
import com.soldanor.kernel.client.ClientContext;
import com.soldanor.kernel.subscription.Subscription;
import com.soldanor.util.io.Sink;

import java.util.ArrayList;

/**
 * This buffer stores the most recent value
 * for every data field for a given item.
 */
public class UpdateBuilder {

	/**
	 * Subset of DIFF_FIELDS whose specs are compressed, built once when the class loads; create
	 * intersects client flags with it.
	 */
	private static final FlagSet applicableDiffs;
	
	static {
		FlagAccumulator dest = new FlagAccumulator();
		for (FieldSpec spec : FieldDiffer.DIFF_FIELDS) {
			if (spec.isCompressed()) {
				dest.add(spec);
			}
		}
		applicableDiffs = dest.build();
	}

	/**
	 * Order matters: command mode wins over any client flags; no flags means changed-only; any
	 * flag in applicableDiffs means diffs; otherwise filtering only.
	 */
	public static UpdateBuilder create(String[] fieldNames, boolean unchangedInitial, Subscription sub, ClientContext cx, DiffContext dx) {
		if (sub.isCommand()) {
			// command mode subscriptions get no filtering
			// and no compression
			return unchangedInitial
					? new SnapshotUpdateBuilder(fieldNames)
					: new UpdateBuilder(fieldNames);
		}
		FlagSet clientDiffFlags = cx.getFlags();
		if (clientDiffFlags.isEmpty()) {
			return new ChangedOnlyUpdateBuilder(fieldNames, unchangedInitial);
		}
		// DiffUpdateBuilder gets both the full client flags and this diff-capable subset.
		FlagSet diffCapableFlags = clientDiffFlags.intersect(applicableDiffs);
		if (!diffCapableFlags.isEmpty()) {
			return new DiffUpdateBuilder(fieldNames, unchangedInitial, clientDiffFlags, diffCapableFlags, sub, dx);
		}
		return new FilteredBuffer(fieldNames, unchangedInitial, clientDiffFlags, sub, dx);
	}
	
	/**
	 * The builder of a table's snapshot as its buffer replays it: the fields' values, those with
	 * none sent as unchanged until the first reset.
	 */
	public static UpdateBuilder create(String[] fieldNames, int index, SubscriptionTable.State state, Sender sender, Sink sink) {
		return new SnapshotUpdateBuilder(fieldNames);
	}

	final protected String[] fieldNames;
	protected ByteCodec[] values;
	private boolean finished;

	UpdateBuilder(String[] fieldNames) {
		this.fieldNames = fieldNames;
		this.values = new ByteCodec[fieldNames.length];
	}

	public boolean isChangedOnly() {
		return false;
	}
	
	public void bindValues(ValueSource source) {
		for (int i = 0, n = fieldNames.length; i < n; i++) {
			values[i] = source.getValue(fieldNames[i]);
		}
	}
	
	/**
	 * Takes the values of an update; a snapshot is finished once a real-time update is loaded.
	 */
	public void load(Request request) {
		if (request instanceof ValueSource) {
			bindValues((ValueSource) request);
		}
		finished = !request.isSnapshot();
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Writes the values of the data adapter's fields to the session's output.
	 */
	public void writeTo(ArrayList<ByteCodec> dest, DataSchema schema) {
		appendValues(dest, null);
	}

	public int countValues() {
		int count = 0;
		for (int i = 0, n = fieldNames.length; i < n; i++) {
			if (values[i] != null) {
				count += 1;
			}
 		}
		return count;
	}
	
	/**
	 * Always adds exactly one entry per field, so the list grows by fieldNames.length; null fields
	 * become NULL_VALUE.
	 */
	public void appendValues(ArrayList<ByteCodec> dest, Algorithms diffs) {
		dest.ensureCapacity(fieldNames.length);
		for (int i = 0, n = fieldNames.length; i < n; i++) {
			ByteCodec c = values[i];
			if (c == null) {
				c = Session.NULL_VALUE;
			} else {
				c = normalizeValue(c);
			}
			assert c != null;
			dest.add(c);
		}
	}
	
	/**
	 * Dirty values are sent as Session.EMPTY; all others pass through as they are.
	 */
	private static final ByteCodec normalizeValue(ByteCodec previous) {
		// Fix the empty value case
		if (previous.isDirty()) {
			return Session.EMPTY;
		} else {
			return previous;
		}
	}
	
	static ByteCodec normalizeFor(ByteCodec codec) {
		return normalizeValue(codec);
	}

	/**
	 * Precondition: source is non-empty, checked only when assertions are on.
	 */
	private static final ByteCodec newValue(String source, FieldSpec codec) {
		assert !source.isEmpty();
		return new StringBytes(source, codec);
	}

	static ByteCodec createValue(String source, FieldSpec codec) {
		return newValue(source, codec);
	}
	
	/**
	 * Subclasses that swap arrays call this after the swap, so only the new values array is
	 * cleared.
	 */
	public void reset() {
		for (int i = 0, n = fieldNames.length; i < n; i++) {
			values[i] = null;
		}
	}

}
