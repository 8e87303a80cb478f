/*
 * Holds five shared FieldSpec constants, one per request kind, built once in the static
 * initializer, and two tests on an item's header kind.
 */
package com.soldanor.push.connection;

import com.soldanor.dispatch.ExtendedFieldSpecs;
import com.soldanor.push.dispatch.FieldSpec;
import com.soldanor.push.dispatch.Item;
import com.soldanor.subscription2.RequestKind;

public class SpecRegistry extends ExtendedFieldSpecs {
	public static final FieldSpec CREATE_SPEC;
	public static final FieldSpec BIND_SPEC;
	public static final FieldSpec RECOVER_SPEC;
	public static final FieldSpec CONTROL_SPEC;
	public static final FieldSpec MESSAGE_SPEC;

	/**
	 * True only for STREAM, CREATE, BIND and RECOVER; CONTROL and MESSAGE give false.
	 */
	public static boolean isStreamingType(Item item) {
		return item.header.kind == RequestKind.STREAM || item.header.kind == RequestKind.CREATE || item.header.kind == RequestKind.BIND
				|| item.header.kind == RequestKind.RECOVER;
	}

	/**
	 * True for every kind except CREATE and BIND, so a RECOVER or STREAM item is both streaming
	 * and not terminal.
	 */
	public static boolean isNotTerminal(Item item) {
		return item.header.kind != RequestKind.CREATE && item.header.kind != RequestKind.BIND;
	}

	static {
		CREATE_SPEC = new FieldSpec(RequestKind.CREATE);
		BIND_SPEC = new FieldSpec(RequestKind.BIND);
		RECOVER_SPEC = new FieldSpec(RequestKind.RECOVER);
		CONTROL_SPEC = new FieldSpec(RequestKind.CONTROL);
		MESSAGE_SPEC = new FieldSpec(RequestKind.MESSAGE);
	}
}
