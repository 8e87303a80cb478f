package com.soldanor.reflect;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The holder of {@link Resource}s; owners are numbered in the order of their creation.
 */
public class Owner {

	private static final AtomicLong lastSequence= new AtomicLong();

	/**
	 * The number of this owner, larger for the later ones.
	 */
	public final long sequence= lastSequence.incrementAndGet();
}
