package com.soldanor.sampling;

/**
 * The outcome of polling a sampler: the sum of the values and how many they are.
 */
public class SampleResult {
	public long sum;
	public long count;
}
