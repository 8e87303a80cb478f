package com.soldanor.logging;

import com.soldanor.sampling.StatisticsSample;

/**
 * Writes the statistics samples as the rows of a table, for the statistics log.
 */
public class TabularCollector {
	/**
	 * Whether the header row is written before the samples.
	 */
	protected final boolean logHeaders;

	public TabularCollector(boolean logHeaders) {
		this.logHeaders = logHeaders;
	}

	/**
	 * Writes the header row: the name of each column.
	 */
	public void fillHeader(StringBuilder ps) {
		ps.append("time");
	}

	/**
	 * Writes the sample's row: the time it was taken.
	 */
	protected void writeSample(StringBuilder ps, StatisticsSample sample) {
		ps.append(sample.getSampleTime().getTime());
	}
}
