package com.soldanor.logging;

import com.soldanor.sampling.StatisticsSample;

/**
 * Writes the statistics samples as plain text, for the statistics log.
 */
public class TextCollector {
	/**
	 * Whether a header line is written before the samples.
	 */
	protected final boolean logHeaderLine;

	public TextCollector(boolean logHeaderLine) {
		this.logHeaderLine = logHeaderLine;
	}

	/**
	 * Writes the sample: the time it was taken.
	 */
	protected void writeText(StringBuilder ps, StatisticsSample sample) {
		ps.append(sample.getSampleTime());
	}
}
