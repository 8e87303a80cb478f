package com.soldanor.threading;

import com.soldanor.init.Logger;

import java.util.function.Supplier;

/**
 * Times pieces of work of a {@link TimedThread}.
 */
public class Sampler {

	/**
	 * Runs the work and logs, at debug level, the text it returns with the time it took.
	 * @return the time it took, in milliseconds
	 */
	public long measure(Supplier<String> work, Logger log) {
		long start = System.currentTimeMillis();
		String text = work.get();
		long elapsed = System.currentTimeMillis() - start;
		if (text != null && log.isDebugEnabled()) {
			log.debug(text + " took " + elapsed + " ms");
		}
		return elapsed;
	}

	/**
	 * Ends the sampling; nothing is kept here.
	 */
	public void flush() {
	}
}
