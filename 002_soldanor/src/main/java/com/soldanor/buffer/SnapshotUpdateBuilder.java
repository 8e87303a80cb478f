/*
 * Appends every field to the output on each round, with no comparison to earlier values. Until the
 * first reset, a field with no value goes out as UNCHANGED; after that it goes out as NULL_VALUE.
 */
package com.soldanor.buffer;

import com.soldanor.codec.ByteCodec;
import com.soldanor.diff.Algorithms;
import com.soldanor.push.Session;

import java.util.ArrayList;

class SnapshotUpdateBuilder extends UpdateBuilder {

	private boolean initial  = true;
	
	SnapshotUpdateBuilder(String[] fieldNames) {
		super(fieldNames);
	}

	@Override
	public void reset() {
		super.reset();
		// From now on, a missing value means the field was cleared.
		this.initial = false;
	}
	
	@Override
	public void appendValues(ArrayList<ByteCodec> dest, Algorithms diffs) {
		for (int i = 0, n = fieldNames.length; i < n; i++) {
			ByteCodec c = values[i];
			if (c == null) {
				c = this.initial ? Session.UNCHANGED : Session.NULL_VALUE;
			} else {
				c = normalizeFor(c);
			}
			assert c != null;
			dest.add(c);
		}
	}

}
