package com.soldanor.buffer;

import com.soldanor.codec.ByteCodec;
import com.soldanor.diff.Algorithms;
import com.soldanor.push.Session;

import java.util.ArrayList;

/**
 * Sends UNCHANGED for fields equal to the value held when the last reset ran.
 */
class ChangedOnlyUpdateBuilder extends UpdateBuilder {

	private ByteCodec[] previousValues;
	
	ChangedOnlyUpdateBuilder(String[] fieldNames, boolean initIsEmpty) {
		super(fieldNames);
		this.previousValues = new ByteCodec[fieldNames.length];
		initPrevious(initIsEmpty);
	}
	
	@Override
	public boolean isChangedOnly() {
		return true;
	}
	
	@Override
	public void appendValues(ArrayList<ByteCodec> dest, Algorithms diffs) {
		for (int i = 0, n = fieldNames.length; i < n; i++) {
			ByteCodec current = values[i];
			ByteCodec codec = selectValue(previousValues[i], current, diffs, i);
			assert codec != null;
			dest.add(codec);
		}
	}
	
	protected ByteCodec selectValue(ByteCodec previous, ByteCodec current, Algorithms diffs, int fieldIndex) {
		// Identity is checked first so null pairs and shared markers such as INITIAL skip equals.
		if (current == previous) {
			// both are null, or both have the same static identity
			return Session.UNCHANGED;
		}
		// At this point, at least one of the two values is not identical
		// to the other
		if (current == null) {
			// only previous is not null
			return Session.NULL_VALUE;
		} else if (previous == null) {
			// only current is not null
			// This is possible, if previous value was empty
			return normalizeFor(current);
		}
		// INITIAL marks a field with no value yet, so any current value is sent in full.
		if (previous == Session.INITIAL) {
			// only current is not INITIAL
			return normalizeFor(current);
		}
		// Both values are coded using some Codec
		if (current.equals(previous)) {
			return Session.UNCHANGED;
		}
		return selectNewValue(previous, current, diffs, fieldIndex);
	}
	
	/**
	 * Hook for subclasses; here a changed field is always sent in full.
	 */
	protected ByteCodec selectNewValue(ByteCodec previous, ByteCodec current, Algorithms diffs, int fieldIndex) {
		assert previous != null;
		assert current != null;
		return normalizeFor(current);
	}
	
	@Override
	public void reset() {
		// The swap must come before super.reset: the values just sent become previous, and the old
		// previous array is reused and cleared.
		ByteCodec[] tmp = this.previousValues;
		this.previousValues = this.values;
		this.values = tmp;
		super.reset();
	}

	/**
	 * With initIsEmpty, previous starts null, so a field still null on the first send reports
	 * UNCHANGED.
	 */
	private void initPrevious(boolean initIsEmpty) {
		for (int i = 0, n = fieldNames.length; i < n; i++) {
			if (initIsEmpty) {
				previousValues[i] = null;
			} else {
				previousValues[i] = Session.INITIAL;
			}
		}
	}

}
