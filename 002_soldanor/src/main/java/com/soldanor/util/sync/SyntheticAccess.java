package com.soldanor.util.sync;

/**
 * Marker argument of the package constructors that stand for private ones.
 */
final class SyntheticAccess {

	private SyntheticAccess() {
	}
}
