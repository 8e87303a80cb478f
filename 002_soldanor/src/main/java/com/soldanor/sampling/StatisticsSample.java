package com.soldanor.sampling;

import java.util.Date;

/**
 * A sample of the server statistics, handed to the {@code SampleListener}s.
 */
public class StatisticsSample {
	private Date sampleTime;

	/**
	 * Takes the sample: records when it is taken.
	 */
	public void onSample() {
		sampleTime= new Date();
	}

	/**
	 * @return when the sample was taken, or null before {@link #onSample()}
	 */
	public Date getSampleTime() {
		return sampleTime;
	}
}
